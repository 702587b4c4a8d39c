/*
 * Runs a whack-a-mole game on a 3x3 grid of buttons. The start button toggles play. While playing,
 * a runnable on the main-thread handler moves the mole to a random hole every 800 ms by reposting
 * itself. Tapping the mole's hole scores a point and runs that runnable again at once; tapping any
 * other hole shows a toast. The runnable and both listeners share the fields isPlaying and
 * currentMoleIndex.
 */
package com.velneria.dadishu;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class MainActivity extends Activity {

    private TextView tvScore;
    private Button btnStart;
    private GridLayout gridLayout;
    /**
     * Filled by initHoles in index order, so holes[i] is the button in grid row i / 3, column i %
     * 3.
     */
    private Button[] holes = new Button[9]; // 9个地鼠洞

    private int score = 0;
    private boolean isPlaying = false;
    /**
     * Compared with each HoleClickListener's index to decide a hit. It is reset to -1 after a hit
     * or a stop, so no click matches until the next mole appears.
     */
    private int currentMoleIndex = -1; // 当前出现的地鼠位置索引 (-1表示没有)

    private Random random = new Random();
    /**
     * Bound to the main looper so the mole runnable can update views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable moleRunnable = new MoleRunnable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs after requestWindowFeature, because window features must be requested before the
        // content is set.
        setContentView(R.layout.activity_main);

        tvScore = findViewById(R.id.tvScore);
        btnStart = findViewById(R.id.btnStart);
        gridLayout = findViewById(R.id.gridLayout);
        // Needs the gridLayout found by the lookup above.
        initHoles();

        btnStart.setOnClickListener(new StartListener());
    }

    private void initHoles() {
        gridLayout.removeAllViews();
        for (int i = 0; i < 9; i++) {
            Button btn = new Button(this);
            btn.setBackgroundColor(Color.parseColor("#8B4513")); // 泥土色
            btn.setTextSize(30);
            btn.setPadding(0, 0, 0, 0);
            
            // 设置布局参数
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Weight 1 with zero width and height makes the nine cells share the grid equally; for
            // example, i = 5 lands in row 1, column 2.
            params.rowSpec = GridLayout.spec(i / 3, 1f);
            params.columnSpec = GridLayout.spec(i % 3, 1f);
            params.width = 0;
            params.height = 0;
            params.setMargins(10, 10, 10, 10);
            btn.setLayoutParams(params);

            btn.setOnClickListener(new HoleClickListener(i));

            holes[i] = btn;
            gridLayout.addView(btn);
        }
    }

    private void startGame() {
        score = 0;
        tvScore.setText("得分: 0");
        isPlaying = true;
        btnStart.setText("停止游戏");
        btnStart.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#F44336"))); // 改为红色
        
        // Starts the self-reposting loop. stopGame removes it, so pressing start again never
        // leaves two loops running.
        handler.post(moleRunnable);
    }

    private void stopGame() {
        isPlaying = false;
        btnStart.setText("开始游戏");
        btnStart.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FF9800")));
        
        handler.removeCallbacks(moleRunnable);
        // 清理界面
        for (Button btn : holes) {
            btn.setText("");
            btn.setBackgroundColor(Color.parseColor("#8B4513"));
        }
        currentMoleIndex = -1;
    }

    private class StartListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isPlaying) {
                stopGame();
            } else {
                startGame();
            }
        }
    }

    private class MoleRunnable implements Runnable {
        @Override
        public void run() {
            // Returning without reposting ends the loop if a run still executes after play stops.
            if (!isPlaying) return;

            // 隐藏上一只地鼠
            if (currentMoleIndex != -1) {
                 // Clearing the previous hole first keeps at most one mole visible. The new index
                 // from nextInt(9) is 0 to 8 and may repeat the old one.
                 holes[currentMoleIndex].setText("");
                 holes[currentMoleIndex].setBackgroundColor(Color.parseColor("#8B4513"));
            }

            // 随机出现一只新地鼠
            currentMoleIndex = random.nextInt(9);
            holes[currentMoleIndex].setText("🐹");
            holes[currentMoleIndex].setBackgroundColor(Color.parseColor("#FFD54F")); // 土坑高亮

            // 0.8秒后再次执行
            handler.postDelayed(this, 800);
        }
    }

    private class HoleClickListener implements View.OnClickListener {
        private final int index;

        HoleClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // Taps while the game is not playing do nothing.
            if (isPlaying && currentMoleIndex == index) {
                // 打中地鼠
                score++;
                tvScore.setText("得分: " + score);
                
                // 地鼠藏回去
                Button btn = (Button) v;
                btn.setText("");
                currentMoleIndex = -1;
                btn.setBackgroundColor(Color.parseColor("#8B4513"));

                // 快速出现下一只（重置并运行）
                handler.removeCallbacks(moleRunnable);
                // Removing the pending delayed run before posting keeps a single loop; without it,
                // each hit would add another 800 ms chain.
                handler.post(moleRunnable);
            } else if (isPlaying) {
                // 打空了
                Toast.makeText(MainActivity.this, "打空啦！", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending run so it cannot touch views after the activity is destroyed.
        handler.removeCallbacks(moleRunnable);
    }
}
