/*
 * Renders a live chat conversation held in LiveChatModel as list rows: user messages sit on the
 * right, and system messages sit on the left with an avatar. Each row has a status line showing
 * the send time, or the sending or failed text, whose height is zero unless the row is selected or
 * the message is unsent. Tapping a bubble or its text updates selectedPosition and
 * previousSelectedPosition and animates the tapped row's status height. When the animation ends,
 * notifyDataSetChanged makes getView rebind the visible rows, and the previously selected row then
 * animates its collapse. Long presses pass the message and its position to the ChatLayoutListener.
 */
package com.zalvino.nobelapp.views.adapters.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.pojos.LiveChatMessage;
import com.zalvino.nobelapp.pojos.views.settings.LiveChatModel;
import com.zalvino.nobelapp.views.settings.LiveChatLayout;

import java.text.Format;
import java.util.Date;

public class LiveChatAdapter extends BaseAdapter {

    private LiveChatModel model;
    private LayoutInflater inflater;
    private Context context;
    private LiveChatLayout.ChatLayoutListener listener;
    /**
     * Position whose status line is bound at full height, or -1 when no row is selected; unsent
     * user messages show their status line regardless of this value.
     */
    private int selectedPosition = -1;
    /**
     * Row that was selected before a tap moved the selection. The next bind of that row animates
     * its collapse and sets this back to -1, so the animation runs only once.
     */
    private int previousSelectedPosition = -1;
    /**
     * Full height of the status line in pixels, used as the target when animateHeight expands a
     * row.
     */
    private int hourTextHeight;

    public LiveChatAdapter(Context ctx, LiveChatModel chatModel, LiveChatLayout.ChatLayoutListener listener) {
        model = chatModel;
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.listener = listener;
        hourTextHeight = ctx.getResources().getDimensionPixelSize(R.dimen.livechat_hour_tv_height);
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public LiveChatMessage getItem(int i) {
        return model.getItem(i);
    }

    /**
     * Animates the view's height from its current on-screen height to hourTextHeight when
     * expanding, or to 0 when collapsing, over 400 ms, using the same params object the holder
     * keeps.
     */
    private void animateHeight(boolean expand, final View view, final LinearLayout.LayoutParams params) {
        ValueAnimator slideAnimator = expand ?
                ValueAnimator.ofInt(view.getHeight(), hourTextHeight)
                : ValueAnimator.ofInt(view.getHeight(), 0);

        slideAnimator.setDuration(400);
        // Each frame writes the animated height into params and reapplies them, because changing
        // the field alone does not trigger a new layout.
        slideAnimator.addUpdateListener(animation -> {
            params.height = (Integer) animation.getAnimatedValue();
            view.setLayoutParams(params);
        });

        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Rebinding after the animation lets getView apply the final heights and
                // backgrounds from the selection fields. This is also when the previously selected
                // row gets its collapse animation.
                notifyDataSetChanged();
            }
        });
        slideAnimator.start();
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    // Message bubble backgrounds are referenced by their raw drawable resource ids
    private void bindSystemMessage(LiveChatViewHolder holder, int position) {
        // Styles a system message: left aligned, white text and links, and a status line at full
        // height only when this row is selected.
        LinearLayout.LayoutParams params;

        holder.containerLayout.setGravity(Gravity.LEFT);
        holder.statusView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The unselected background is set first and is replaced just below when this row is the
        // selected one.
        holder.messageLayout.setBackgroundResource(2131231186);

        if (position == selectedPosition) {
            holder.messageLayout.setBackgroundResource(2131231187);
            params = holder.layoutParams;
            params.height = hourTextHeight;
            holder.statusView.setLayoutParams(params);
        } else {
            // Unselected rows are bound collapsed. If this row was the previously selected one, it
            // also runs a collapse animation, and resetting previousSelectedPosition stops later
            // rebinds from running it again.
            params = holder.layoutParams;
            params.height = 0;
            holder.statusView.setLayoutParams(params);
            if (position == previousSelectedPosition) {
                animateHeight(false, holder.statusView, holder.layoutParams);
                previousSelectedPosition = -1;
            }
        }

        int color = context.getResources().getColor(R.color.gen_white);
        holder.messageText.setTextColor(color);
        holder.messageText.setLinkTextColor(color);

        // Only the last message in a run of consecutive system messages shows the avatar. For
        // example, if positions 3, 4 and 5 are SYSTEM_TO_USER and 6 is a user message, only row 5
        // shows it. The final row always shows it.
        if (position < model.getCount() - 1) {
            LiveChatMessage.DIRECTION dir = model.getItem(position).getDirectionAsEnum();

            if (dir == LiveChatMessage.DIRECTION.SYSTEM_TO_USER &&
                    model.getItem(position + 1).getDirectionAsEnum() == LiveChatMessage.DIRECTION.SYSTEM_TO_USER) {
                holder.avatarView.setVisibility(View.GONE);
            } else {
                holder.avatarView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.avatarView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Styles a user message: right aligned with no avatar. Sent messages follow the same selection
     * rules as system messages, while pending and failed messages keep their status line visible
     * at all times.
     */
    private void bindUserMessage(LiveChatViewHolder holder, LiveChatMessage message, final int pos) {
        LinearLayout.LayoutParams params;

        holder.containerLayout.setGravity(Gravity.RIGHT);
        holder.statusView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        holder.avatarView.setVisibility(View.GONE);

        int color = context.getResources().getColor(R.color.gen_topbar_color);
        holder.messageText.setTextColor(color);
        holder.messageText.setLinkTextColor(color);

        // A sent message shows its send time only while selected, with the selected background
        // replacing the default one set on the next line.
        if (message.getTempStatusAsEnum() == LiveChatMessage.TEMP_STATUS.SENT) {       //if its fully sent
            holder.messageLayout.setBackgroundResource(2131231189);

            if (pos == selectedPosition) {
                holder.messageLayout.setBackgroundResource(2131231190);
                params = holder.layoutParams;
                params.height = hourTextHeight;
                holder.statusView.setLayoutParams(params);
            } else {
                params = holder.layoutParams;
                params.height = 0;
                holder.statusView.setLayoutParams(params);
                if (pos == previousSelectedPosition) {
                    animateHeight(false, holder.statusView, holder.layoutParams);
                    previousSelectedPosition = -1;
                }
            }
            // This replaces the topbar text color set above; the link color keeps the topbar
            // color.
            holder.messageText.setTextColor(context.getResources().getColor(R.color.financial_navy));
        } else {
            // Unsent messages always show the status line at full height, and the sending or
            // failed text replaces the send time written in getView.
            params = holder.layoutParams;
            params.height = hourTextHeight;
            holder.statusView.setLayoutParams(params);
            if (message.getTempStatusAsEnum() == LiveChatMessage.TEMP_STATUS.PENDING) {
                holder.statusView.setText(R.string.settings_msg_sending);
                holder.messageLayout.setBackgroundResource(2131231189);
            } else if (message.getTempStatusAsEnum() == LiveChatMessage.TEMP_STATUS.FAILED) {
                holder.statusView.setText(R.string.settings_msg_failed);
                holder.messageLayout.setBackgroundResource(2131231188);
            }
            holder.messageText.setTextColor(context.getResources().getColor(R.color.financial_gray7));
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses the holder stored in the row's tag when a recycled view is passed in. It then
        // rebinds the text, the day header, the send time and the click listeners, and finally
        // applies the direction-specific styling.
        LiveChatViewHolder holder;
        final LiveChatMessage message = model.getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_live_chat_item, parent, false);
            holder = new LiveChatViewHolder();

            holder.timeView = (TextView) convertView.findViewById(R.id.row_live_chat_item_time);
            holder.messageLayout = (LinearLayout) convertView.findViewById(R.id.row_live_chat_item_message_layout);
            holder.messageText = (TextView) convertView.findViewById(R.id.row_live_chat_item_message_text);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.row_live_chat_item_avatar);
            holder.statusView = (TextView) convertView.findViewById(R.id.row_live_chat_item_message_status);
            holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.row_live_chat_item_message_container);
            // Keeps the status view's own LayoutParams, so that binds and animations change its
            // height in place.
            holder.layoutParams = (LinearLayout.LayoutParams) holder.statusView.getLayoutParams();
            convertView.setTag(holder);
        } else {
            holder = (LiveChatViewHolder) convertView.getTag();
            holder.message = message;
        }

        holder.messageText.setText(message.getMessage());

        // The medium date format is used only to check whether two messages fall on the same day.
        Format f = DateFormat.getMediumDateFormat(context.getApplicationContext());

        holder.timeView.setText(DisplayUtil.formatRelativeDate(new Date(message.getTimeStampAsMillies()), false));

        // The day header is hidden when the previous message has the same formatted date. For
        // example, two messages sent on the same day at 09:00 and 17:00 show the header only above
        // the first. Position 0 always shows it.
        if (position > 0 && f.format(message.getTimeStampAsMillies()).equalsIgnoreCase(f.format(model.getItem(position - 1).getTimeStampAsMillies()))) {
            holder.timeView.setVisibility(View.GONE);
        } else {
            holder.timeView.setVisibility(View.VISIBLE);
        }

        // Follows the device clock setting: "kk:mm" gives, for example, 14:05, and "hh:mm a" gives
        // 02:05 PM.
        if (DateFormat.is24HourFormat(context)) {
            String dateString = context.getString(R.string.settings_msg_sent) + " " + DateFormat.format("kk:mm", message.getTimeStampAsMillies()).toString();
            holder.statusView.setText(dateString);
        } else {
            String dateString = context.getString(R.string.settings_msg_sent) + " " + DateFormat.format("hh:mm a", message.getTimeStampAsMillies()).toString();
            holder.statusView.setText(dateString);
        }
        // The lambdas below need effectively final locals, hence these copies.
        final LiveChatViewHolder finalHolder = holder;
        final TextView messageText = holder.messageText;
        holder.messageText.setOnClickListener(view -> LiveChatAdapter.this.onMessageTextClick(messageText, position, finalHolder, message, view));

        holder.messageLayout.setOnClickListener(view -> onMessageBubbleClick(position, finalHolder, message, view));

        // Styling runs after the send time is written, so unsent user messages overwrite the
        // status text here.
        if (message.getDirectionAsEnum() == LiveChatMessage.DIRECTION.USER_TO_SYSTEM) {
            bindUserMessage(holder, message, position);
        } else {
            bindSystemMessage(holder, position);
        }

        holder.messageText.setOnLongClickListener(view -> onMessageTextLongClick(messageText, message, position, view));

        holder.messageLayout.setOnLongClickListener(view -> onMessageBubbleLongClick(message, position, view));

        return convertView;
    }

    /**
     * Long presses are reported only when the text has no selection, meaning both ends are -1.
     * Returning false otherwise leaves the press to the TextView's own text-selection handling.
     */
    private boolean onMessageTextLongClick(TextView messageText, LiveChatMessage message, int position, View view) {
        if (messageText.getSelectionStart() == -1 && messageText.getSelectionEnd() == -1) {
            listener.onMessageLongClicked(message, position);
            return true;
        }
        return false;
    }

    private boolean onMessageBubbleLongClick(LiveChatMessage message, int position, View view) {
        listener.onMessageLongClicked(message, position);
        return true;
    }

    /**
     * Ignores taps while text is selected. Otherwise it toggles the tapped row: a new position
     * becomes selected and expands, while tapping the selected row collapses it and clears the
     * selection.
     */
    private void onMessageTextClick(TextView messageText, int position, LiveChatViewHolder finalHolder, LiveChatMessage message, View view) {
        if (messageText.getSelectionStart() == -1 && messageText.getSelectionEnd() == -1) {
            if (position != selectedPosition) {
                // The old selection is remembered so that its row collapses with an animation when
                // rebound after this expansion ends.
                previousSelectedPosition = selectedPosition;
                selectedPosition = position;

                animateHeight(true, finalHolder.statusView, finalHolder.layoutParams);
            } else { //collapse
                animateHeight(false, finalHolder.statusView, finalHolder.layoutParams);
                selectedPosition = -1;
                // Restores the unselected background right away. Pending and failed user messages
                // keep their own status background, so only sent ones are changed.
                if (message.getDirectionAsEnum() == LiveChatMessage.DIRECTION.USER_TO_SYSTEM) {
                    if (message.getTempStatusAsEnum() == LiveChatMessage.TEMP_STATUS.SENT) {
                        finalHolder.messageLayout.setBackgroundResource(2131231189);
                    }
                } else {
                    finalHolder.messageLayout.setBackgroundResource(2131231186);
                }
            }
        }
    }

    /**
     * Same toggle as a tap on the text, but without the text-selection check, because the bubble
     * holds no selectable text of its own.
     */
    private void onMessageBubbleClick(int position, LiveChatViewHolder finalHolder, LiveChatMessage message, View view) {
        if (position != selectedPosition) {
            previousSelectedPosition = selectedPosition;
            selectedPosition = position;
            animateHeight(true, finalHolder.statusView, finalHolder.layoutParams);
        } else {
            animateHeight(false, finalHolder.statusView, finalHolder.layoutParams);
            selectedPosition = -1;
            if (message.getDirectionAsEnum() == LiveChatMessage.DIRECTION.USER_TO_SYSTEM) {
                if (message.getTempStatusAsEnum() == LiveChatMessage.TEMP_STATUS.SENT) {
                    finalHolder.messageLayout.setBackgroundResource(2131231189);
                }
            } else {
                finalHolder.messageLayout.setBackgroundResource(2131231186);
            }
        }

    }

    /**
     * Clears both selection fields, so the next bind draws every selectable status line collapsed
     * and starts no collapse animation.
     */
    public void reset() {
        selectedPosition = -1;
        previousSelectedPosition = -1;
    }

    private static class LiveChatViewHolder {
        TextView timeView;
        LinearLayout messageLayout;
        ImageView avatarView;
        TextView messageText;
        TextView statusView;
        RelativeLayout containerLayout;
        /**
         * This is the same object as statusView's LayoutParams; binds and the height animator
         * change it in place.
         */
        LinearLayout.LayoutParams layoutParams;

        LiveChatMessage message;
    }
}
