/*
 * Binds each ProgramaBean to a full-page video row. It fills in the number, title and description,
 * the collect and studied icons, a membership banner and the poster image. It then uses the item's
 * identity type and the logged-in member's identity type to choose between the player's own start
 * button and a separate start overlay. Taps on the back area, the three action groups, the banner
 * and the overlay all go to onItemChildClickListener with the row position, so the caller performs
 * the actions. Each row's SeekBar follows the player through its progress callbacks, and dragging
 * the bar seeks the player; the adapter-wide SHOWSEEKBAR flag stops playback from moving the thumb
 * during a drag.
 */
package com.weltaren.ui.home.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import cn.jzvd.JZUtils;
import com.weltaren.AppHolder;
import com.weltaren.R;
import com.weltaren.bean.home.ProgramaBean;
import com.weltaren.bean.user.MemberInfoBean;
import com.weltaren.bean.user.UserInfo;
import com.weltaren.fuc.recycleview.ViewHolder;
import com.weltaren.fuc.recycleview.adapter.RecyclerviewBasePageAdapter;
import com.weltaren.fuc.recycleview.listener.DataStateListener;
import com.weltaren.fuc.smartrefresh.layout.SmartRefreshLayout;
import com.weltaren.interfaces.VideoFunctionListener;
import com.weltaren.views.CustomJzvd.JzvdStdTikTok;

public class TikTalkAdapter extends RecyclerviewBasePageAdapter<ProgramaBean> {
    OnSeekBarChangeListener onSeekBarChangeListener;
    /**
     * Set only between onStartTrackingTouch and onStopTrackingTouch. Because it is an adapter
     * field, it is shared by every bound row, so a drag on one row also stops thumb updates on any
     * other row whose player is reporting progress.
     */
    boolean SHOWSEEKBAR = false;

    public interface OnSeekBarChangeListener {
        void onStartTrackingTouch(SeekBar seekBar);

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStopTrackingTouch(SeekBar seekBar);

    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    public TikTalkAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public TikTalkAdapter(Context context, int layoutId, SmartRefreshLayout smartRefreshLayout, DataStateListener listener) {
        super(context, layoutId, smartRefreshLayout, listener);
    }


    /**
     * Runs on every bind, possibly with a recycled holder, so the text and icon branches below set
     * a value either way rather than leave what the previous item showed. Each bind replaces the
     * listeners, and they capture this call's position.
     */
    @Override
    public void convert(ViewHolder holder, ProgramaBean item, final int position) {

        final JzvdStdTikTok jzvdStdTikTok = holder.getView(R.id.jzvdStdTikTok);
        final TextView tv_programaNo = holder.getView(R.id.tv_programaNo);
        LinearLayout linearBack = holder.getView(R.id.linear_back);
        final LinearLayout linearLayOne = holder.getView(R.id.linear_lay_one);
        final LinearLayout linearTime = holder.getView(R.id.linear_time);
        RelativeLayout rlStartVideoFlag = holder.getView(R.id.rl_start_video_flag);
        ImageView ivStartVideoFlag = holder.getView(R.id.iv_start_video_flag);
        final TextView tv_title = holder.getView(R.id.tv_title);
        final TextView tvDesc = holder.getView(R.id.tv_desc);
        final TextView tvOne = holder.getView(R.id.tv_one);
        final TextView tvTwo = holder.getView(R.id.tv_two);
        final SeekBar seekBar = holder.getView(R.id.seekBar);
        TextView tvOpenVip = holder.getView(R.id.tv_open_vip);
        LinearLayout linearOne = holder.getView(R.id.linear_one);
        LinearLayout linearTwo = holder.getView(R.id.linear_two);
        LinearLayout linearThree = holder.getView(R.id.linear_three);
        ImageView ivOne = holder.getView(R.id.iv_one);
        ImageView ivTwo = holder.getView(R.id.iv_two);
        ImageView ivThree = holder.getView(R.id.iv_three);
        TextView tvCollect = holder.getView(R.id.tv_collect);
        TextView tvStudy = holder.getView(R.id.tv_study);


        // A collectStatus of 0 shows the plain icon with "收藏"; any other value, not just 1, shows
        // the pressed icon with "已收藏".
        int collectStatus = item.getCollectStatus();
        if (collectStatus == 0) {
            ivTwo.setBackgroundResource(R.drawable.tik_three);
            tvCollect.setText("收藏");
        } else {
            ivTwo.setBackgroundResource(R.drawable.tik_three_press);
            tvCollect.setText("已收藏");
        }

        // A playStatus of 0 pairs tik_one with "已学"; any other value pairs tik_two with "取消已学".
        int playStatus = item.getPlayStatus();
        if (playStatus == 0) {
            ivThree.setBackgroundResource(R.drawable.tik_one);
            tvStudy.setText("已学");
        } else {
            ivThree.setBackgroundResource(R.drawable.tik_two);
            tvStudy.setText("取消已学");
        }


        // When isEmpty reports the value as empty, the view is set to an empty string so a
        // recycled row does not keep the previous item's number; the title and description below
        // follow the same rule.
        if (!isEmpty(item.getProgramaNo())) {
            tv_programaNo.setText(item.getProgramaNo());
        } else {
            tv_programaNo.setText("");
        }

        if (!isEmpty(item.getTitle())) {
            tv_title.setText(item.getTitle());
        } else {
            tv_title.setText("");
        }

        if (!isEmpty(item.getIntroduce())) {
            tvDesc.setText(item.getIntroduce());
        } else {
            tvDesc.setText("");
        }

        String identityTypeColor = item.getIdentityTypeColor();
        String identityTypeLabel = item.getIdentityTypeLabel();
        int identityType = item.getIdentityType();
        // An item of identity type 3 never shows the banner. For other items it is shown when
        // there is no user info, no member info, or the member's type is 3. A member of type 1
        // never sees it, and a member of type 2 sees it only for items of type 1. A shown banner
        // reads the label plus the fixed suffix, on the item's colour or the fallback #DA6C00.
        if (identityType == 3) {
            tvOpenVip.setVisibility(View.GONE);
        } else {
            if (AppHolder.getInstance().getUserInfo() != null) {
                if (AppHolder.getInstance().getUserInfo().getMemberInfo() != null) {


                    if (AppHolder.getInstance().getUserInfo().getMemberInfo().getIdentityType() == 3) {
                        tvOpenVip.setVisibility(View.VISIBLE);
                        // %s%s simply joins the label and the suffix; String.format writes a null
                        // label as the text "null".
                        tvOpenVip.setText(String.format("%s%s", identityTypeLabel, " 点击开通会员"));

                        if (!isEmpty(identityTypeColor)) {
                            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and
                            // throws IllegalArgumentException for anything else, so the item's
                            // colour string must arrive in that form.
                            tvOpenVip.setBackgroundColor(Color.parseColor(identityTypeColor));
                        } else {
                            tvOpenVip.setBackgroundColor(Color.parseColor("#DA6C00"));
                        }
                    } else {

                        int memberIdentityType = AppHolder.getInstance().getUserInfo().getMemberInfo().getIdentityType();
                        if (memberIdentityType == 1) {
                            tvOpenVip.setVisibility(View.GONE);
                        } else if (memberIdentityType == 2) {
                            if (item.getIdentityType() == 1) {
                                tvOpenVip.setVisibility(View.VISIBLE);
                                tvOpenVip.setText(String.format("%s%s", identityTypeLabel, " 点击开通会员"));

                                if (!isEmpty(identityTypeColor)) {
                                    tvOpenVip.setBackgroundColor(Color.parseColor(identityTypeColor));
                                } else {
                                    tvOpenVip.setBackgroundColor(Color.parseColor("#DA6C00"));
                                }
                            } else {
                                tvOpenVip.setVisibility(View.GONE);
                            }

                        }

                    }
                } else {
                    tvOpenVip.setVisibility(View.VISIBLE);
                    tvOpenVip.setText(String.format("%s%s", identityTypeLabel, " 点击开通会员"));

                    if (!isEmpty(identityTypeColor)) {
                        tvOpenVip.setBackgroundColor(Color.parseColor(identityTypeColor));
                    } else {
                        tvOpenVip.setBackgroundColor(Color.parseColor("#DA6C00"));
                    }
                }
            } else {
                tvOpenVip.setVisibility(View.VISIBLE);
                tvOpenVip.setText(String.format("%s%s", identityTypeLabel, " 点击开通会员"));

                if (!isEmpty(identityTypeColor)) {
                    tvOpenVip.setBackgroundColor(Color.parseColor(identityTypeColor));
                } else {
                    tvOpenVip.setBackgroundColor(Color.parseColor("#DA6C00"));
                }
            }
        }

        // When playback is allowed, the player's start button is shown and the overlay is hidden.
        // Otherwise the overlay takes its place, and a tap on it goes to the item-child listener
        // instead of starting playback.
        boolean openBroadcast = getOpenBroadcast(item.getIdentityType());
        if (openBroadcast) {
            jzvdStdTikTok.startButton.setVisibility(View.VISIBLE);
            rlStartVideoFlag.setVisibility(View.GONE);
            ivStartVideoFlag.setVisibility(View.GONE);

        } else {
            rlStartVideoFlag.setVisibility(View.VISIBLE);
            ivStartVideoFlag.setVisibility(View.VISIBLE);
            jzvdStdTikTok.startButton.setVisibility(View.GONE);
        }


        // The poster goes into the player's posterImageView; skipMemoryCache(true) makes Glide
        // bypass its memory cache for this request, and the same drawable serves as both
        // placeholder and error image.
        Glide.with(context)
                .load(item.getPicPath())
                .centerCrop()
                .error(R.drawable.shape_small_video)
                .placeholder(R.drawable.shape_small_video)
                .skipMemoryCache(true)
                .into(jzvdStdTikTok.posterImageView);


        // Copies the trimmed number text to the system clipboard as plain-text clip data, then
        // shows a toast.
        tv_programaNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText("label", tv_programaNo.getText().toString().trim());
                // 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
                showToast("已复制");
            }
        });

        // Each of the six forwarding listeners passes the tapped view, null as the second argument
        // and the position captured at bind time. Within one row only the view differs, and
        // nothing happens unless a listener has been attached.
        linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });

        linearOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });

        linearTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });

        linearThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });


        tvOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });

        rlStartVideoFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemChildClickListener != null) {
                    onItemChildClickListener.onItemChildClick(view, null, position);
                }
            }
        });


        // The mapping below assumes the bar's range is 0 to 100, so progress acts as a percentage
        // of the duration.
        SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                long currentTime = 0; //当前播放位置,毫秒级别
                long totalTime = jzvdStdTikTok.getDuration();  //视频总长度,毫秒级别
                // Example: a 240000 ms duration at progress 25 gives 240000 * 25 / 100 = 60000 ms.
                // Multiplying first in long arithmetic keeps the millisecond result, whereas
                // dividing progress by 100 first would truncate to 0.
                currentTime = totalTime * progress / 100;  //这样获取的是毫秒级别的当前位置
                String time = JZUtils.stringForTime(currentTime);
                tvOne.setText(time);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The flag is raised first so progress() stops moving the thumb while the user
                // drags. The time row then replaces the title, description and linearLayOne;
                // INVISIBLE is used so the layout does not shift.
                SHOWSEEKBAR = true;

                linearTime.setVisibility(View.VISIBLE);
                linearLayOne.setVisibility(View.INVISIBLE);
                tv_title.setVisibility(View.INVISIBLE);
                tvDesc.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SHOWSEEKBAR = false;

                linearTime.setVisibility(View.INVISIBLE);
                linearLayOne.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                tvDesc.setVisibility(View.VISIBLE);

                long totalTime = jzvdStdTikTok.getDuration();  //视频总长度,毫秒级别
                int progress = seekBar.getProgress();
                long currentTime = totalTime * progress / 100;  //这样获取的是毫秒级别的当前位置
                // Seeks to the released position with the same percentage mapping as
                // onProgressChanged, after the title, description and action row have been shown
                // again.
                jzvdStdTikTok.mediaInterface.seekTo(currentTime);
            }
        };
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);


        // Only the playing, completion and progress callbacks do any work; the rest are left
        // empty.
        jzvdStdTikTok.setVideoFunctionListener(new VideoFunctionListener() {
            @Override
            public void gotoScreenFullscreen() {
            }

            @Override
            public void gotoScreenNormal() {
            }

            @Override
            public void onStateNormal() {
            }

            @Override
            public void onStatePreparing() {
            }

            @Override
            public void onStatePlaying() {
                // Makes the bar visible when playback starts if it is still invisible at that
                // point.
                if (seekBar.getVisibility() == View.INVISIBLE) {
                    seekBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onStatePause() {

            }

            @Override
            public void onStateAutoComplete() {
                // Copies the player's total-time text so the current-time label finishes on the
                // full length.
                tvOne.setText(jzvdStdTikTok.totalTimeTextView.getText());
            }

            @Override
            public void progress(int progress, long currentPosition, long duration) {
                // A zero position leaves the current-time label unchanged, while the total-time
                // label is refreshed on every call.
                if (currentPosition != 0) {
                    tvOne.setText(JZUtils.stringForTime(currentPosition));
                }
                tvTwo.setText(JZUtils.stringForTime(duration));
                // The thumb follows playback only while no drag is in progress.
                if (!SHOWSEEKBAR) {
                    seekBar.setProgress(progress);
                }
            }

            @Override
            public void resetProgressAndTime() {
            }
        });


    }

    /**
     * 是否可以播放
     */
    private boolean getOpenBroadcast(int itemIdentityType) {
        // Starts as false, so missing user or member info, or a member type other than 1 or 2,
        // denies playback. Item type 3 is always playable, a member of type 1 may play every other
        // item, and a member of type 2 may play only items of type 2. Example: a member of type 2
        // with an item of type 1 gets false, the same pair for which the banner is shown.
        boolean openBroadcast = false;
        if (itemIdentityType != 3) {
            if (AppHolder.getInstance().getUserInfo() != null) {
                UserInfo userInfo = AppHolder.getInstance().getUserInfo();
                if (userInfo.getMemberInfo() != null) {
                    MemberInfoBean memberInfo = userInfo.getMemberInfo();
                    int identityType = memberInfo.getIdentityType();
                    if (identityType == 1) {
                        openBroadcast = true;
                    } else if (identityType == 2) {
                        if (itemIdentityType == 2) {
                            openBroadcast = true;
                        }
                    }
                }
            }
        } else {
            openBroadcast = true;
        }

        return openBroadcast;
    }
}
