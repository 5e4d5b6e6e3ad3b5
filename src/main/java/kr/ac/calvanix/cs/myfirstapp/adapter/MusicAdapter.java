/*
 * Shows a list of MusicData items in a RecyclerView and runs short previews of their audio. Rows
 * with index 0 or 1 use the list_music layout and a play button. Rows with index 2 use the
 * pack_music layout with prices, buy state and a preview link. A play click releases the running
 * preview and builds a new MediaPlayer, either from a bundled raw resource or from a streamed URL.
 * It also posts a PreviewStopper on the handler that ends playback after 10 seconds. playingPos,
 * playing and selectedPos are shared by all rows, so each click calls notifyDataSetChanged and
 * every row redraws its icon and highlight from them.
 */
package kr.ac.calvanix.cs.myfirstapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.util.ArrayList;

import kr.ac.calvanix.cs.myfirstapp.R;
import kr.ac.calvanix.cs.myfirstapp.activity.BreathActivity;
import kr.ac.calvanix.cs.myfirstapp.activity.PreviewActivity;
import kr.ac.calvanix.cs.myfirstapp.data.MusicData;
import kr.ac.calvanix.cs.myfirstapp.db.SelectPacInListDB;
import kr.ac.calvanix.cs.myfirstapp.inapp.InappHelper;

/**
 * Rows are drawn by MusicData index: 0 is a preset local track, 1 a single track with either a
 * local icon or an icon URL, and 2 a purchasable package. previewOnly is false only with the
 * five-argument constructor, which turns on row selection and the saved-setting mark.
 */
public class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter positions index straight into this list, so it must not change size without a
     * matching notify call.
     */
    private ArrayList<MusicData> musicList;
    private Context context;
    private Handler handler;
    /**
     * Both start at -1, meaning no row; playingPos is the row whose play button was last pressed,
     * selectedPos the row last tapped in setting mode.
     */
    private int selectedPos, playingPos;
    /**
     * player is replaced on each play click; asmrPlayer is taken from BreathActivity and is only
     * paused here, never released.
     */
    private MediaPlayer player, asmrPlayer; //음악재생
    /**
     * Compared with each row's name to decide which row carries the saved-setting mark; null with
     * the three-argument constructor.
     */
    private String setting;
    /**
     * playing tells a rebinding row at playingPos to show pause rather than play.
     */
    private boolean playing = false, previewOnly;
    private InappHelper inapp;

    public MusicAdapter(ArrayList<MusicData> m, Context c, Handler h) {
        this.musicList = m;
        this.context = c;
        this.handler = h;

        selectedPos = -1;
        playingPos = -1;
        player = new MediaPlayer();
        previewOnly = true;
        // Can be null, which is why the play click checks it before pausing.
        asmrPlayer = BreathActivity.getMp_asmr();
    }

    public MusicAdapter(ArrayList<MusicData> m, Context c, Handler h, String s, InappHelper ih) {
        this.musicList = m;
        this.context = c;
        this.handler = h;
        this.setting = s;
        this.inapp = ih;

        selectedPos = -1;
        playingPos = -1;
        player = new MediaPlayer();
        previewOnly = false;
        asmrPlayer = BreathActivity.getMp_asmr();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own index, so onCreateViewHolder has to handle each index
        // value that appears in the list.
        return musicList.get(position).getIndex();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any viewType other than 0, 1 or 2.
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case 0:
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_music, parent, false);
                holder = new ViewHolderDefault(view);
                break;

            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pack_music, parent, false);
                holder = new ViewHolderType(view, viewType);
                break;
        }
        return holder;
    }

    /**
     * Views are recycled, so every branch below sets icon, text, listeners and visibility on each
     * bind rather than relying on earlier state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == 0 || getItemViewType(position) == 1) {
            final ViewHolderDefault vh = (ViewHolderDefault) holder;

            if (getItemViewType(position) == 0) {
                vh.icon.setImageResource(musicList.get(position).getIcon());
            } else {
                // An index-1 row without an icon URL falls back to the int drawable resource, like
                // a preset row.
                if (musicList.get(position).getIconUrl() == null) { // local 음악
                    vh.icon.setImageResource(musicList.get(position).getIcon());
                } else { // 스트리밍 음악
                    Glide.with(context).load(musicList.get(position).getIconUrl()).into(vh.icon);
                }
            }
            vh.name.setText(musicList.get(position).getName());
            vh.sub.setText(musicList.get(position).getSub());

            // 음악 미리듣기
            vh.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Stopping first clears the pending 10 s stopper and the old player, so at
                    // most one preview runs and one stopper is queued.
                    stopSampleMusic();
                    if (asmrPlayer != null)
                        asmrPlayer.pause();

                    // The full rebind lets the previously playing row go back to the play icon,
                    // since only playingPos can show pause.
                    playingPos = position;
                    notifyDataSetChanged();

                    // The button's current image bitmap is compared with the preview_play resource
                    // bitmap; equal means the button showed play, so this click starts playback.
                    // Otherwise the click only resets the icon, because stopSampleMusic above has
                    // already released the player.
                    Drawable d = ((ImageButton)view).getDrawable();
                    Drawable p = context.getResources().getDrawable(R.drawable.preview_play);
                    Bitmap d_btn = ((BitmapDrawable)d).getBitmap();
                    Bitmap p_btn= ((BitmapDrawable)p).getBitmap();

                    if (d_btn.equals(p_btn)) { // preview_play인 경우 (재생)
                        if (player != null)
                            player.release();

                        // Index 0 is looked up by display name in createPresetPlayer; any other
                        // index streams from the item's URL.
                        if (getItemViewType(position) == 0) { // 로컬 음악
                            player = createPresetPlayer(musicList.get(playingPos).getName());
                        } else { // 스트리밍 음악
                            player = createStreamPlayer(musicList.get(playingPos).getUrl());
                        }
                        // 재생시작
                        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                mediaPlayer.start();
                                schedulePreviewStop((ImageButton) view);
                            }
                        });
                        ((ImageButton) view).setImageResource(R.drawable.preview_pause);
                        playing = true;
                    } else {
                        playing = false;
                        ((ImageButton) view).setImageResource(R.drawable.preview_play);
                    }
                }
            });
            // 선택한 아이템에 따라 아이콘 변경
            if (playingPos == position) {
                if (playing)
                    vh.playButton.setImageResource(R.drawable.preview_pause);
                else
                    vh.playButton.setImageResource(R.drawable.preview_play);
            } else
                vh.playButton.setImageResource(R.drawable.preview_play);

            // 셋팅 - 개별 음악 test start
            if (!previewOnly) {
                // 선택한 음악 표시
                vh.musicLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Callers read this back through getSelectPos; the rebind moves the
                        // highlight to the tapped row.
                        selectedPos = position;
                        notifyDataSetChanged();
                    }
                });

                // 음악 선택 시 (임시 이펙트)
                if (selectedPos == position)
                    vh.musicLayout.setBackgroundResource(R.drawable.round_btn);
                else
                    vh.musicLayout.setBackgroundResource(0);

                // 선택된 음악 표시
                if (vh.name.getText().toString().equals(setting)) {
                    vh.mark.setVisibility(View.VISIBLE);
                    vh.musicLayout.setBackgroundResource(R.drawable.round_btn);
                } else
                    vh.mark.setVisibility(View.GONE);
            }
            // 셋팅 - 개별 음악 test end
        } else if (getItemViewType(position) == 2) {
            final ViewHolderType vh = (ViewHolderType) holder;

            // Package icons always come from a URL; there is no local fallback for index 2.
            Glide.with(context).load(musicList.get(position).getIconUrl()).into(vh.icon); // 아이콘

            // 업데이트된 컨텐츠 구매 시 표시. A holder is reused for other rows, so both branches
            // set the same views.
            if (inapp.isBuyItem(musicList.get(position).getPacInapp())) {
                // A fully transparent filter removes the dimming that an unbought bind may have
                // left on this recycled icon.
                vh.icon.setColorFilter(Color.parseColor("#00000000"));
                vh.preview.setVisibility(View.GONE);
                vh.salePrice.setVisibility(View.GONE);
                vh.originalPriceLayout.setVisibility(View.GONE);
                vh.finishedLabel.setVisibility(View.VISIBLE);
            } else {
                // A semi-transparent black filter (alpha 0x70) darkens icons of packages not yet
                // bought.
                vh.icon.setColorFilter(Color.parseColor("#70000000"));
                vh.preview.setVisibility(View.VISIBLE);
                vh.salePrice.setVisibility(View.VISIBLE);
                vh.originalPriceLayout.setVisibility(View.VISIBLE);
                vh.finishedLabel.setVisibility(View.GONE);
            }

            vh.name.setText(musicList.get(position).getName());
            vh.sub.setText(musicList.get(position).getSub());
            vh.originalPrice.setText(musicList.get(position).getOriPrice());
            // OR keeps the existing paint flags and adds strike-through, so repeating it on rebind
            // changes nothing.
            vh.originalPrice.setPaintFlags(vh.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            vh.salePrice.setText(musicList.get(position).getSalePrice());

            // 패키지 다운로드
            vh.musicLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Not bought starts a purchase with the in-app id and package index; bought
                    // loads the package's track list through SelectPacInListDB, given the
                    // adapter's handler and the index as a string.
                    if (!inapp.isBuyItem(musicList.get(position).getPacInapp())) { // 미구매
                        inapp.buy(musicList.get(position).getPacInapp(), musicList.get(position).getPacIndex());
                    } else { // 구매 완료
                        // 목록 불러오기
                        new SelectPacInListDB(context, handler).execute("" + musicList.get(position).getPacIndex());
                    }
                }
            });

            // 미리듣기
            vh.preview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both extras are sent as strings; the int package index is turned into text
                    // by appending "".
                    Intent i = new Intent(context, PreviewActivity.class);
                    i.putExtra("package_name", musicList.get(position).getName());
                    i.putExtra("package_index", musicList.get(position).getPacIndex() + "");
                    context.startActivity(i);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    public int getSelectPos() {
        return selectedPos;
    }

    /**
     * Clears every pending callback and message on the shared handler, including any queued
     * PreviewStopper, then releases the current player; the released player must be replaced
     * before it is used again.
     */
    public void stopSampleMusic() {
        handler.removeCallbacksAndMessages(null);
        player.release();
    }

    /**
     * Matches the name against five string resources and returns a player built on the matching
     * raw file, or null when none matches.
     */
    private MediaPlayer createPresetPlayer(String name) {
        MediaPlayer player = null;

        if (context.getString(R.string.sea).equals(name))
            player = MediaPlayer.create(context, R.raw.sea);
        else if (context.getString(R.string.rain).equals(name))
            player = MediaPlayer.create(context, R.raw.rain);
        else if (context.getString(R.string.car).equals(name))
            player = MediaPlayer.create(context, R.raw.car);
        else if (context.getString(R.string.plain).equals(name))
            player = MediaPlayer.create(context, R.raw.plain);
        else if (context.getString(R.string.snow).equals(name))
            player = MediaPlayer.create(context, R.raw.snow);
        return player;
    }

    /**
     * Prepares asynchronously, so start happens in the OnPreparedListener; on IOException the
     * trace is printed and the unprepared player is still returned.
     */
    private MediaPlayer createStreamPlayer(String url) {
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return player;
    }

    private void schedulePreviewStop(ImageView view) {
        final Runnable previewStopper = new PreviewStopper(view);
        // 10000 ms gives each preview at most 10 seconds unless stopSampleMusic cancels the
        // stopper first.
        handler.postDelayed(previewStopper, 10000);
    }

    /**
     * Resets the given button and the preview state to play, then stops the preview.
     */
    private class PreviewStopper implements Runnable {
        /**
         * The button that started this preview, reset to the play icon when the delay ends.
         */
        private ImageView view;

        public PreviewStopper(ImageView view) {
            this.view = view;
        }

        @Override
        public void run() {
            this.view.setImageResource(R.drawable.preview_play);
            playing = false;
            stopSampleMusic();
        }
    }

    /**
     * Caches the view lookups of list_music for index 0 and 1 rows; fields are private but read by
     * the enclosing adapter.
     */
    public static class ViewHolderDefault extends RecyclerView.ViewHolder {
        private ImageView icon, mark;
        private TextView name, sub;
        private LinearLayout musicLayout;
        private ImageButton playButton;

        public ViewHolderDefault(View v) {
            super(v);
            this.mark = v.findViewById(R.id.ivMark);
            this.musicLayout = v.findViewById(R.id.llMusic);
            this.icon = v.findViewById(R.id.ivIcon);
            this.name = v.findViewById(R.id.tvName);
            this.sub = v.findViewById(R.id.tvSub);
            this.playButton = v.findViewById(R.id.ibPlay);
        }
    }

    /**
     * Caches the view lookups of pack_music for index 2 rows, including the price views that are
     * hidden once bought.
     */
    public static class ViewHolderType extends RecyclerView.ViewHolder {
        private ImageView icon, preview;
        private TextView name, sub, originalPrice, salePrice, finishedLabel;
        private LinearLayout originalPriceLayout, musicLayout;

        public ViewHolderType(View v, int i) {
            super(v);
            this.musicLayout = v.findViewById(R.id.llMusic);
            this.icon = v.findViewById(R.id.ivIcon);
            this.preview = v.findViewById(R.id.ivPreview);
            this.name = v.findViewById(R.id.tvName);
            this.sub = v.findViewById(R.id.tvSub);
            this.originalPrice = v.findViewById(R.id.tvOriginal);
            this.salePrice = v.findViewById(R.id.tvSale);
            this.finishedLabel = v.findViewById(R.id.tvFinish);
            this.originalPriceLayout = v.findViewById(R.id.llOriPrice);
        }
    }
}
