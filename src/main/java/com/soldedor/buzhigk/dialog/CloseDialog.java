/*
 * A reusable confirmation dialog. The nested Builder gathers the message, up to two button labels
 * with click callbacks, and an optional auto-dismiss delay, and the private constructor copies
 * them in. onCreate inflates dialog_close and picks which buttons, dividers and button row stay
 * visible from whether each label is blank. For a positive delay, show() schedules a dismissal
 * that is reported through AutoDestroyListener. Button taps only call their listener and never
 * close the dialog themselves.
 */
package com.soldedor.buzhigk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.R;

/**
 * 根据传入的Builder时的设置，设置文本显示和事件等。是公用的Dialog。
 */
public class CloseDialog extends Dialog {

    private String content;
    private String negative;
    private String positive;
    /**
     * Auto-dismiss time in milliseconds, as passed to Handler.postDelayed; 0 or less means no
     * timer.
     */
    private int delay;
    private NegativeListener negativeListener;
    private PositiveListener positiveListener;
    private AutoDestroyListener destroyListener;

    /**
     * The only path that fills the fields, reached through build(); Builder values are copied once
     * at this point.
     */
    private CloseDialog(Context context, int themeId, Builder builder) {
        super(context, themeId);
        this.content = builder.content;
        this.negative = builder.negative;
        this.positive = builder.positive;
        this.delay = builder.delay;
        this.negativeListener = builder.negativeListener;
        this.positiveListener = builder.positiveListener;
        this.destroyListener = builder.destroyListener;
    }

    /**
     * Leaves every field at its default (null texts and listeners, delay 0), so onCreate hides
     * both buttons and the button row and show() sets no timer.
     */
    public CloseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_close);
        TextView tv_content = findViewById(R.id.tv_content);
        TextView tv_negative = findViewById(R.id.tv_negative);
        TextView tv_positive = findViewById(R.id.tv_positive);
        View view_vertical_line = findViewById(R.id.view_vertical_line);
        View view_horizonal_line = findViewById(R.id.view_horizonal_line);
        LinearLayout lv_container = findViewById(R.id.lv_container);
        tv_content.setText(content);
        tv_negative.setText(negative);



        // Attached whatever the label; when the button is hidden it can't be tapped. The listener
        // must dismiss the dialog itself if tapping should close it.
        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (negativeListener != null) {
                    negativeListener.negative(CloseDialog.this);
                }
            }
        });

        // Blank means null or whitespace only. If both labels are blank, the whole button area is
        // hidden; if one is blank, that button and the vertical divider are hidden. Example:
        // positive "OK" and negative "  " leaves only the positive button.
        if (
                (positive != null && !positive.trim().equals("")) ||
                        (negative != null && !negative.trim().equals(""))
                ) {
            if (positive == null || positive.trim().equals("")) {
                tv_positive.setVisibility(View.GONE);
                view_vertical_line.setVisibility(View.GONE);
            } else if (negative == null || negative.trim().equals("")) {
                tv_negative.setVisibility(View.GONE);
                view_vertical_line.setVisibility(View.GONE);
            }
            if (positive != null && !positive.trim().equals("")) {
                // The positive button gets its text and click handler whenever its text is
                // non-blank.
                tv_positive.setText(positive);
                tv_positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.positive(CloseDialog.this);
                        }

                    }
                });
            }

        } else {
            tv_positive.setVisibility(View.GONE);
            tv_negative.setVisibility(View.GONE);
            view_vertical_line.setVisibility(View.GONE);
            lv_container.setVisibility(View.GONE);
            view_horizonal_line.setVisibility(View.GONE);
        }

    }

    @Override
    public void show() {
        super.show();

        if (delay > 0) {
            // new Handler() binds to the Looper of the thread calling show(), and every show()
            // call posts its own timer.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips a dialog that is already closed, so destroy() is called only when this
                    // timer does the dismissing. Example: with delay 3000 and no tap, the dialog
                    // closes after three seconds and then notifies the listener.
                    if (CloseDialog.this.isShowing()) {
                        CloseDialog.this.dismiss();
                        if (destroyListener != null) {
                            destroyListener.destroy(CloseDialog.this);
                        }
                    }
                }
            }, delay);
        }

    }

    /**
     * Collects settings through chained calls with no validation; anything left unset stays 0 or
     * null, and the dialog treats it as absent.
     */
    public static class Builder {

        private int themeId;
        private String content;
        private String negative;
        private String positive;
        private int delay;
        private NegativeListener negativeListener;
        private PositiveListener positiveListener;
        public AutoDestroyListener destroyListener;
        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder themeId(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public Builder negative(String negative, NegativeListener negativeListener) {
            this.negative = negative;
            this.negativeListener = negativeListener;
            return this;
        }

        public Builder positive(String positive, PositiveListener positiveListener) {
            this.positive = positive;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder delay(int delay, AutoDestroyListener destroyListener) {
            this.delay = delay;
            this.destroyListener = destroyListener;
            return this;
        }


        public CloseDialog build() {
            return new CloseDialog(context,themeId,this);
        }


    }

    public interface NegativeListener {
        void negative(CloseDialog dialog);
    }

    public interface PositiveListener {
        void positive(CloseDialog dialog);
    }

    public interface AutoDestroyListener{
        void destroy(CloseDialog dialog);
    }

}
