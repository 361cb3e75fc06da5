/*
 * Lists emergency voice clips by their formatted add time and plays one clip at a time when its
 * strip image is tapped. A single MediaPlayer, a CountDownTimer that animates the strip, and the
 * strip and red-spot views of the row that is playing are shared by all rows. For that reason the
 * click handler calls stopVoice before playVoice, which releases the previous player and resets
 * the previous row. playVoice starts the animation, then prepares the clip asynchronously;
 * completion, or a setDataSource failure, calls stopVoice again.
 */
package com.lanronor.safewomen.adapter;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanronor.safewomen.R;
import com.lanronor.safewomen.base.BaseApplication;
import com.lanronor.safewomen.model.bean.NavigationBean;
import com.lanronor.safewomen.utils.DataUtil;

import java.io.IOException;
import java.util.List;

/**
 * 底部 周边安全提示
 */

public class PopVoiceAdapter extends RecyclerView.Adapter<PopVoiceAdapter.PopVoiceViewHolder> {
    private List<NavigationBean.EmergencyVoicesBean> emergencyVoicesBeen;
    private Activity context;

    /**
     * Null whenever nothing is playing; stopVoice releases it and clears it back to null.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Views of the row that played last. They are not cleared by stopVoice, so a later stopVoice
     * resets the same views again.
     */
    private ImageView red_spot,voice_strip;
    /**
     * Animation frame counter that cycles 1, 2, 3 and then back to 0. stopVoice does not reset it,
     * so a new playback continues from the frame where the previous one stopped.
     */
    private int stripFrame = 0;
    private CountDownTimer countDownTimer = null;

    public PopVoiceAdapter(Activity context, List<NavigationBean.EmergencyVoicesBean> emergencyVoicesBeen){
        this.context = context;
        this.emergencyVoicesBeen = emergencyVoicesBeen;
    }
    @Override
    public PopVoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.pop_voice_item, null);
        PopVoiceViewHolder holder = new PopVoiceViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PopVoiceViewHolder holder, final int position) {
        // getAdd_time must be a numeric string: Long.parseLong throws NumberFormatException for
        // any other text or for null. The parsed long is handed to DataUtil.formatData.
        holder.tv_name.setText(DataUtil.formatData(Long.parseLong(emergencyVoicesBeen.get(position).getAdd_time())));
        // The red spot is shown when listened is "1", and hidden otherwise (the row may be reused).
        if (emergencyVoicesBeen.get(position).getListened().equals("1")){
            holder.img_red_spot.setVisibility(View.VISIBLE);
        } else {
            holder.img_red_spot.setVisibility(View.GONE);
        }
        holder.img_voice_strip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping first releases the old player and resets the old row's strip image and
                // red spot. Only then are this row's views made the current ones.
                stopVoice();
                playVoice(position,holder.img_voice_strip,holder.img_red_spot);
            }
        });
    }

    @Override
    public int getItemCount() {
        return emergencyVoicesBeen==null?0:emergencyVoicesBeen.size();
    }

    public static class PopVoiceViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_name;
        private ImageView message_item_listen,img_voice_strip,img_red_spot;

        public PopVoiceViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            message_item_listen = (ImageView) view.findViewById(R.id.message_item_listen);
            img_voice_strip = (ImageView)view.findViewById(R.id.img_voice_strip);
            img_red_spot = (ImageView)view.findViewById(R.id.img_red_spot);
        }
    }

    //停止播放语音
    public void stopVoice(){
        // The player is stopped and released first, then the timer is cancelled, then the views
        // are reset. Each step is guarded by a null check, so a call while idle changes nothing
        // except the remembered views.
        if (mediaPlayer !=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (countDownTimer !=null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (voice_strip!=null)
            voice_strip.setImageResource(R.mipmap.voice_strip);
        // The red spot is hidden only on screen. The bean's listened value is untouched, so a
        // later rebind shows the spot again if listened is still "1".
        if (red_spot!=null)
            red_spot.setVisibility(View.GONE);
    }
    //播放语音
    private void playVoice(final int position, final ImageView img_voice_strip, final ImageView img_red_spot){
        red_spot = img_red_spot;
        voice_strip = img_voice_strip;
        // A 60 s timer ticking every 1 s. On ticks 1, 2 and 3 it shows frames one, two and the
        // plain strip, so the image cycles every three seconds. onFinish does nothing, so the
        // animation halts on its current frame after a minute, even if the clip is still playing.
        countDownTimer = new CountDownTimer(60000,1000) {
            @Override
            public void onTick(long l) {
                stripFrame++;
                switch (stripFrame){
                    case 1:
                        voice_strip.setImageResource(R.mipmap.voice_strip_one);
                        break;
                    case 2:
                        voice_strip.setImageResource(R.mipmap.voice_strip_two);
                        break;
                    case 3:
                        voice_strip.setImageResource(R.mipmap.voice_strip);
                        // Resetting to 0 makes the next tick start again at frame one.
                        stripFrame = 0;
                        break;
                }
            }

            @Override
            public void onFinish() {
            }
        }.start();
        try {
            mediaPlayer = new MediaPlayer();
            // getImgUrl builds the source from voice_url. prepareAsync loads it off the UI thread,
            // and the clip starts once it is ready.
            mediaPlayer.setDataSource(BaseApplication.getInstance().getImgUrl(emergencyVoicesBeen.get(position).getVoice_url()));
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // stopVoice releases the failed player, cancels the timer that has just started and
            // resets this row. The return then skips the completion-listener setup, which would
            // otherwise run on a mediaPlayer field that is now null.
            stopVoice();
            return;
        }
        // When the clip ends, or cannot be loaded (an error with no error listener ends in
        // completion), stopVoice releases the player and resets the row.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                stopVoice();
            }
        });
    }
}
