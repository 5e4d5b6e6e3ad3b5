/*
 * Shows the tracks inside one package as a preview. initViews reads "package_name" and
 * "package_index" from the launching intent, shows the name, and runs SelectPacInListDB with the
 * index. When the Handler receives 87535, it replaces the shared musicItems with type-1 rows and
 * refreshes the adapter. Preview playback is stopped whenever the activity pauses or is destroyed.
 */
package kr.ac.calvanix.cs.myfirstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import kr.ac.calvanix.cs.myfirstapp.R;
import kr.ac.calvanix.cs.myfirstapp.adapter.MusicAdapter;
import kr.ac.calvanix.cs.myfirstapp.data.ListData;
import kr.ac.calvanix.cs.myfirstapp.data.MusicData;
import kr.ac.calvanix.cs.myfirstapp.db.SelectPacInListDB;

public class PreviewActivity extends AppCompatActivity {

    /**
     * Callback-style Handler; returning false lets the Handler's own handleMessage run after this
     * callback.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 87535:
                    // msg.obj must be an ArrayList<ListData>; each entry becomes a row holding its
                    // icon URL, name, subtitle and remote URL, and the old rows are dropped first.
                    final ArrayList<ListData> lists = (ArrayList<ListData>) msg.obj;
                    musicItems.clear();
                    for(int i=0; i<lists.size(); i++){
                        musicItems.add(new MusicData(
                                        1,
                                        lists.get(i).getIconUrl(),
                                        lists.get(i).getName(),
                                        lists.get(i).getSub(),
                                        lists.get(i).getUrl()
                                )
                        );
                    }
                    musicAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    private TextView packNameView;
    private RecyclerView musicList;

    private ImageButton backButton;

    private ArrayList<MusicData> musicItems;

    private MusicAdapter musicAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview);
        getSupportActionBar().hide();

        initViews();

    }

    private void initViews(){
        packNameView = findViewById(R.id.tvPackName);
        backButton = findViewById(R.id.ibBack);
        musicList = findViewById(R.id.rvMusic);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        musicItems = new ArrayList<MusicData>();
        // This adapter is given no current setting and no in-app helper, unlike the one in
        // MusicActivity.
        musicAdapter = new MusicAdapter(musicItems, PreviewActivity.this,handler);
        musicList.setAdapter(musicAdapter);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        musicList.setItemAnimator(new DefaultItemAnimator());

        Intent intent=getIntent();
        String title = intent.getStringExtra("package_name");
        String index = intent.getStringExtra("package_index");
        packNameView.setText(title);
        // The query runs asynchronously with the package index string; its rows arrive later
        // through the handler.
        new SelectPacInListDB(this,handler).execute(index);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicAdapter.stopSampleMusic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the sample so it does not keep playing in the background.
        musicAdapter.stopSampleMusic();
    }
}
