/*
 * Shows a menu of fourteen lesson buttons and, on a tap, opens AiClassActivity with the address of
 * that lesson's JSON courseware in the intent. onCreate inflates the layout and then wires every
 * button in initView; no other state is kept, so each tap builds a fresh intent.
 */
package com.lorvenor.aiclass;

import android.content.Intent;
import android.os.Bundle;

import com.lorvenor.beidou_android.R;
import com.lorvenor.beidou_android.base.BaseActivity;

public class AiMainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first so BaseActivity and the framework finish their own setup
        // before the layout is set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activty_ai_main);
        // Must run after setContentView, because findViewById returns null until the layout is
        // inflated and each setOnClickListener call below would then throw.
        initView();
    }

    /**
     * Binds button btn_class_N to lesson N; each ID must exist in activty_ai_main, or findViewById
     * yields null and the listener assignment fails.
     */
    private void initView() {
        findViewById(R.id.btn_class_1).setOnClickListener(v -> {
            // The "classUrl" extra carries a full URL string, and the receiving activity has to
            // read the same key. The lesson number appears twice in the path, in the folder and in
            // the file prefix, for example lesson1 and 1_.
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson1/1_houhouhua.json"));
        });
        findViewById(R.id.btn_class_2).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson2/2_houhouhua.json"));
        });
        findViewById(R.id.btn_class_3).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson3/3_houhouhua.json"));
        });
        findViewById(R.id.btn_class_4).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson4/4_houhouhua.json"));
        });
        findViewById(R.id.btn_class_5).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson5/5_houhouhua.json"));
        });
        findViewById(R.id.btn_class_6).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson6/6_houhouhua.json"));
        });
        // Adding a lesson means a new button ID in the layout plus one more block like these, with
        // the number matching in the ID, the folder and the file prefix.
        findViewById(R.id.btn_class_7).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson7/7_houhouhua.json"));
        });
        findViewById(R.id.btn_class_8).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson8/8_houhouhua.json"));
        });
        findViewById(R.id.btn_class_9).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson9/9_houhouhua.json"));
        });
        findViewById(R.id.btn_class_10).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson10/10_houhouhua.json"));
        });
        findViewById(R.id.btn_class_11).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson11/11_houhouhua.json"));
        });
        findViewById(R.id.btn_class_12).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson12/12_houhouhua.json"));
        });
        findViewById(R.id.btn_class_13).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson13/13_houhouhua.json"));
        });
        // Button 14 is the last one wired; any further button in the layout does nothing until a
        // listener is added here.
        findViewById(R.id.btn_class_14).setOnClickListener(v -> {
            startActivity(new Intent(this, AiClassActivity.class).putExtra("classUrl", "https://courseware.example/ai_courseware/lesson14/14_houhouhua.json"));
        });

    }
}
