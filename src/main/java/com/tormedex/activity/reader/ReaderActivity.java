/*
 * Displays a text chapter file read whole as UTF-8, starting at the character offset given by the
 * pos extra.
 */
package com.tormedex.activity.reader;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.ishugui.R;
import com.tormedex.database.bean.CatelogInfo;
import com.tormedex.lib.utils.ALog;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文本阅读: 章节文件从给定位置起的文字
 */
public class ReaderActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        CatelogInfo info = (CatelogInfo) getIntent().getSerializableExtra("catelog_info");
        // Negative or missing positions start at 0; offsets past the end give empty text, e.g. pos
        // 5000 on a 1200-character chapter.
        long pos = Math.max(0, getIntent().getLongExtra("pos", 0));
        String text = "";
        try {
            InputStream in = new FileInputStream(info.path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // The whole file is gathered as bytes and decoded once, so a multibyte character is
            // never split across buffer boundaries.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            text = out.toString("UTF-8");
        } catch (IOException e) {
            // On a read failure the text stays empty and the screen shows nothing.
            ALog.printStackTrace(e);
        }
        ((TextView) findViewById(R.id.reader_text)).setText(text.substring((int) Math.min(pos, text.length())));
    }
}
