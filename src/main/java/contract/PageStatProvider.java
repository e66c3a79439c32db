/*
 * An interface for objects that supply a page statistics value as a string.
 */
package contract;

/**
 * 提供页面统计值
 */
public interface PageStatProvider {
    String getPS();
}
