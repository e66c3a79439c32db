/*
 * Search screen that other activities open through launch, which starts it with an explicit
 * intent; onCreate only sets the search layout.
 */
package com.tormedex.activity.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ishugui.R;

/**
 * 搜索页
 */
public class SearchActivity extends Activity {
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
    }
}
