/*
 * Lists sleep sounds the user can pick: five built-in tracks followed by downloaded .ogg files
 * matched to list metadata, or a list of packages for sale. Work is done asynchronously by
 * SelectListDB, SelectPackageDB and DownloadFileAsync, which are all given this activity's
 * Handler. The Handler switches on message codes: 87535 queues downloads, 1000 starts the next
 * queued download, 5687 rebuilds the track list, and 4572 swaps in packages. musicItems is the
 * same list instance the MusicAdapter displays. Each rebuild therefore clears it in place and then
 * calls notifyDataSetChanged. The settings button returns the selected item's name to the caller
 * as "result_music".
 */
package kr.ac.calvanix.cs.myfirstapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import kr.ac.calvanix.cs.myfirstapp.R;
import kr.ac.calvanix.cs.myfirstapp.adapter.MusicAdapter;
import kr.ac.calvanix.cs.myfirstapp.data.ListData;
import kr.ac.calvanix.cs.myfirstapp.data.MusicData;
import kr.ac.calvanix.cs.myfirstapp.data.PackageData;
import kr.ac.calvanix.cs.myfirstapp.data.UtilData;
import kr.ac.calvanix.cs.myfirstapp.db.SelectListDB;
import kr.ac.calvanix.cs.myfirstapp.db.SelectPackageDB;
import kr.ac.calvanix.cs.myfirstapp.inapp.InappHelper;
import kr.ac.calvanix.cs.myfirstapp.util.DatabaseHelper;
import kr.ac.calvanix.cs.myfirstapp.util.DownloadFileAsync;
import kr.ac.calvanix.cs.myfirstapp.util.Preference;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicActivity extends AppCompatActivity {
    /**
     * A Handler built with no Looper binds to the thread that creates the activity, the main
     * thread, so every case below can touch views and the adapter directly.
     */
    private Handler handler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                // Uses the queue fields, so it relies on a 87535 message having created them
                // first.
                case 1000:
                    downloadNext(urlQueue, fileNameQueue,listDataQueue);
                    break;
                // msg.obj must be an ArrayList<ListData>; the list is rebuilt against whatever
                // .ogg files are on disk at this moment.
                case 5687:
                    final ArrayList<ListData> list = (ArrayList<ListData>)msg.obj;
                    loadDownloadedMusic(getLocalMusicFiles(), list);
                    musicAdapter.notifyDataSetChanged();
                    break;
                // Package rows use item type 2 and replace the whole list, so the built-in tracks
                // are not shown while packages are listed.
                case 4572:
                    final ArrayList<PackageData> packages = (ArrayList<PackageData>)msg.obj;
                    musicItems.clear();
                    for(int i=0; i<packages.size(); i++){
                        musicItems.add(new MusicData(
                                2,
                                packages.get(i).getPacIconUrl(),
                                packages.get(i).getPacTitle(),
                                packages.get(i).getPacSub(),
                                packages.get(i).getPacOriPrice(),
                                packages.get(i).getPacSalePrice(),
                                packages.get(i).getPacIndex(),
                                packages.get(i).getPacInapp()
                        ));
                    }
                    musicAdapter.notifyDataSetChanged();
                    break;
                // Fresh queues replace any pending ones, and only entries without a local .ogg
                // file are queued. The three queues are filled together so that each poll returns
                // a matching URL, file name and metadata entry.
                case 87535:
                    final ArrayList<ListData> lists = (ArrayList<ListData>) msg.obj;
                    urlQueue= new LinkedList<String>();
                    fileNameQueue = new LinkedList<String>();
                    listDataQueue = new LinkedList<ListData>();
                    for(int i=0; i<lists.size(); i++){
                        if(!isMusicDownloaded(lists.get(i).getFileName())) {
                            urlQueue.offer(lists.get(i).getUrl());
                            fileNameQueue.offer(lists.get(i).getFileName());
                            listDataQueue.offer(lists.get(i));
                        }
                    }
                    // If nothing needs downloading a message is shown; otherwise only the first
                    // download starts here, and each later one needs its own 1000 message.
                    if(urlQueue.peek()==null&&fileNameQueue.peek()==null&&listDataQueue.peek()==null){
                        Snackbar.make(mainLayout,getString(R.string.music_already),Snackbar.LENGTH_SHORT).show();
                    }else {
                        downloadNext(urlQueue, fileNameQueue,listDataQueue);
                    }
                    break;
            }
        }
    };

    private Preference preference;
    private DatabaseHelper databaseHelper;

    /**
     * Three parallel queues that are always offered and polled together and so keep the same
     * length.
     */
    private Queue<String> urlQueue;
    private Queue<String> fileNameQueue;
    private Queue<ListData> listDataQueue;

    /**
     * Shared with MusicAdapter by reference; it is mutated in place and never reassigned, so the
     * adapter always sees the current contents.
     */
    private ArrayList<MusicData> musicItems;

    private MusicAdapter musicAdapter;

    private ImageButton settingButton;

    private ImageButton backButton;
    private Button eachButton;
    private LinearLayout saleLayout;

    /**
     * Read from the launching intent's "setting_music" extra and passed to the adapter.
     */
    private String settingMusic;

    private RecyclerView musicList;

    private LinearLayout mainLayout;

    private InappHelper inappHelper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_music);
        getSupportActionBar().hide();

        initViews();

        // When online the track list is fetched asynchronously; when offline, built-in tracks plus
        // local files matched against the local database are shown right away.
        if (isNetworkAvailable()) {
            new SelectListDB(this,handler).execute();
        } else {
            loadLocalMusic(getLocalMusicFiles());
        }

    }

    //앱이 종료나 백그라운드로 갔을 때 음악을 중지하기 위해
    @Override
    protected void onDestroy() {
        super.onDestroy();
        musicAdapter.stopSampleMusic();
        inappHelper.unbind();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any preview sample so it does not keep playing while another screen covers this
        // one.
        musicAdapter.stopSampleMusic();
    }

    private void initViews(){
        inappHelper = new InappHelper(this);

        mainLayout = findViewById(R.id.llMain);
        eachButton = findViewById(R.id.btEach);
        saleLayout = findViewById(R.id.llSale);

        musicList = findViewById(R.id.rvMusic);
        settingButton=findViewById(R.id.ibSet);
        backButton=findViewById(R.id.ibBack);

        preference = new Preference(this);

        databaseHelper = new DatabaseHelper(this,"SLEEPDB",null,
                1);
        musicItems = new ArrayList<MusicData>();


        settingMusic = getIntent().getStringExtra("setting_music");
        // The adapter gets the same item list and handler, so it can post messages into the switch
        // above.
        musicAdapter = new MusicAdapter(musicItems, this, handler, settingMusic, inappHelper);
        musicList.setAdapter(musicAdapter);
        musicList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        musicList.setItemAnimator(new DefaultItemAnimator());

        eachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped tab takes the darker colour and the other tab the lighter one; the
                // track list is then fetched again.
                eachButton.setBackgroundColor(Color.parseColor("#50725b53"));
                saleLayout.setBackgroundColor(Color.parseColor("#50957e81"));
                new SelectListDB(MusicActivity.this,handler).execute();
            }
        });
        saleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package tab needs a network connection; without one it returns before the
                // tab colours change.
                if(!isNetworkAvailable()){
                    Snackbar.make(mainLayout,getString(R.string.music_no_internet), Snackbar.LENGTH_SHORT).show();
                    return;
                }
                saleLayout.setBackgroundColor(Color.parseColor("#50725b53"));
                eachButton.setBackgroundColor(Color.parseColor("#50957e81"));

                new SelectPackageDB(MusicActivity.this,handler).execute();
            }
        });
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means no row is selected; otherwise the position indexes musicItems directly.
                if(musicAdapter.getSelectPos()==-1){
                    Snackbar.make(mainLayout,getString(R.string.music_select), Snackbar.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("result_music", musicItems.get(musicAdapter.getSelectPos()).getName());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Only names ending in ".ogg" are kept. File.listFiles returns null when the folder is missing
     * or is not a directory, which is why both list builders check for null.
     */
    private File[] getLocalMusicFiles(){
        UtilData utilData=new UtilData(this);
        File musicFolder = new File(utilData.getMusicPath());
        return musicFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".ogg");
            }
        });
    }

    /**
     * Polls one entry from each queue together and starts a single download; once any queue is
     * empty it does nothing.
     */
    private void downloadNext(Queue<String> urlQueue, Queue<String> fileNameQueue, Queue<ListData> listDataQueue){
        if(urlQueue.peek()!=null&&fileNameQueue.peek()!=null&&listDataQueue.peek()!=null){
            new DownloadFileAsync(this,handler, listDataQueue.poll()).execute(urlQueue.poll(), fileNameQueue.poll());
        }
    }

    /**
     * A connection counts only if Wi-Fi or mobile data is both available and connected or
     * connecting.
     */
    private Boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // devices without a mobile radio report no info for that network type
        boolean mobileAvailable = mobileInfo != null && mobileInfo.isAvailable();
        boolean mobileConnected = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        boolean wifiAvailable = wifiInfo != null && wifiInfo.isAvailable();
        boolean wifiConnected = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        if ((wifiAvailable && wifiConnected) || (mobileAvailable && mobileConnected)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rebuilds the list offline: five type-0 built-in tracks, then one type-1 row for each local
     * database entry whose fileName equals a .ogg file's base name, playing from musicPath +
     * fileName + ".ogg".
     */
    private void loadLocalMusic(File[] sdcardFiles){
        musicItems.clear();

        musicItems.add(new MusicData(0,R.drawable.sea,getString(R.string.sea),getString(R.string.sea_explain)));
        musicItems.add(new MusicData(0,R.drawable.rain,getString(R.string.rain),getString(R.string.rain_explain)));
        musicItems.add(new MusicData(0,R.drawable.drive,getString(R.string.car),getString(R.string.car_explain)));
        musicItems.add(new MusicData(0,R.drawable.airplane,getString(R.string.plain),getString(R.string.plain_explain)));
        musicItems.add(new MusicData(0,R.drawable.snow,getString(R.string.snow),getString(R.string.snow_explain)));

        UtilData utilData = new UtilData(this);
        String musicPath = utilData.getMusicPath();
        ArrayList<ListData> list = databaseHelper.selectAll();
        if(sdcardFiles!=null) {
            for (File file : sdcardFiles) {
                String name = file.getName();
                // The .ogg filter guarantees a dot, so this only strips the last extension:
                // "a.b.ogg" becomes "a.b".
                String fileName = name.substring(0, name.lastIndexOf("."));
                // A file adds one row for each matching entry, and a file with no matching entry
                // adds nothing.
                for(int i=0; i < list.size(); i++){
                    if(list.get(i).getFileName().equals(fileName)){
                        musicItems.add(new MusicData(1,
                                R.drawable.music_sample,
                                list.get(i).getName(),
                                list.get(i).getSub(),
                                musicPath + list.get(i).getFileName() + ".ogg"));
                    }
                }

            }
        }
        musicAdapter.notifyDataSetChanged();
    }

    /**
     * Same matching as loadLocalMusic, but the rows come from the server list and use its icon URL
     * and remote URL instead of a local drawable and path.
     */
    private void loadDownloadedMusic(File[] sdcardFiles, ArrayList<ListData> list){
        musicItems.clear();

        musicItems.add(new MusicData(0,R.drawable.sea,getString(R.string.sea),getString(R.string.sea_explain)));
        musicItems.add(new MusicData(0,R.drawable.rain,getString(R.string.rain),getString(R.string.rain_explain)));
        musicItems.add(new MusicData(0,R.drawable.drive,getString(R.string.car),getString(R.string.car_explain)));
        musicItems.add(new MusicData(0,R.drawable.airplane,getString(R.string.plain),getString(R.string.plain_explain)));
        musicItems.add(new MusicData(0,R.drawable.snow,getString(R.string.snow),getString(R.string.snow_explain)));

        if(sdcardFiles!=null) {
            for (File file : sdcardFiles) {
                String name = file.getName();
                String fileName = name.substring(0, name.lastIndexOf("."));
                for(int i=0; i < list.size(); i++){
                    if(list.get(i).getFileName().equals(fileName)){
                        musicItems.add(new MusicData(1,
                                list.get(i).getIconUrl(),
                                list.get(i).getName(),
                                list.get(i).getSub(),
                                list.get(i).getUrl()));
                    }
                }

            }
        }
        musicAdapter.notifyDataSetChanged();
    }

    /**
     * A track counts as downloaded when musicPath + name + ".ogg" exists.
     */
    private boolean isMusicDownloaded(String name) {
        UtilData utilData = new UtilData(this);
        File file = new File(utilData.getMusicPath() + name + ".ogg");
        return file.exists();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1001 is the purchase request code; the package list is refreshed only when the result is
        // OK and INAPP_PURCHASE_DATA parses as JSON.
        if (requestCode == 1001) {
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jo = new JSONObject(purchaseData);
                    Snackbar.make(mainLayout,getString(R.string.music_buy_finish), Snackbar.LENGTH_SHORT).show();
                    new SelectPackageDB(this,handler).execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
