package com.solbetro.roprocam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dkhs.denver.R;

/**
 * Title bar with a left button, a centred title and a right button. Each button is an image and a
 * text side by side; either part may be empty, and a click on either part calls the button's
 * listener.
 */
public class TitleBarView extends RelativeLayout {

    private LinearLayout leftLayout;
    private ImageView leftImage;
    private TextView leftText;
    private TextView titleText;
    private LinearLayout rightLayout;
    private ImageView rightImage;
    private TextView rightText;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_title_bar, this, true);
        setBackgroundResource(R.color.bar_bg);
        leftLayout = (LinearLayout) findViewById(R.id.title_left_layout);
        leftImage = (ImageView) findViewById(R.id.title_left_image);
        leftText = (TextView) findViewById(R.id.title_left_text);
        titleText = (TextView) findViewById(R.id.title_text);
        rightLayout = (LinearLayout) findViewById(R.id.title_right_layout);
        rightImage = (ImageView) findViewById(R.id.title_right_image);
        rightText = (TextView) findViewById(R.id.title_right_text);
    }

    /** Visibility of the left button, the title and the right button (View.VISIBLE, GONE...). */
    public void setCommonTitle(int leftVis, int titleVis, int rightVis) {
        leftLayout.setVisibility(leftVis);
        titleText.setVisibility(titleVis);
        rightLayout.setVisibility(rightVis);
    }

    public void setTitleText(int resId) {
        titleText.setText(resId);
    }

    public void setTitleTextStr(String title) {
        titleText.setText(title);
    }

    public void setBtnLeftImage(int resId) {
        leftImage.setImageResource(resId);
        leftImage.setVisibility(View.VISIBLE);
    }

    public void removeBtnLeftImage() {
        leftImage.setImageDrawable(null);
        leftImage.setVisibility(View.GONE);
    }

    public void setBtnLeft(int resId) {
        leftText.setText(resId);
    }

    public void setBtnLeft(String text) {
        leftText.setText(text);
    }

    public void setBtnRightImage(int resId) {
        rightImage.setImageResource(resId);
        rightImage.setVisibility(View.VISIBLE);
    }

    public void removeBtnRightImage() {
        rightImage.setImageDrawable(null);
        rightImage.setVisibility(View.GONE);
    }

    public void setBtnRight(int resId) {
        rightText.setText(resId);
    }

    /** Clears the right button: no text and no image. */
    public void setBtnRightEmpty() {
        rightText.setText("");
        removeBtnRightImage();
    }

    public void setBtnLeftOnclickListener(View.OnClickListener listener) {
        leftImage.setOnClickListener(listener);
        leftText.setOnClickListener(listener);
    }

    public void setBtnRightOnclickListener(View.OnClickListener listener) {
        rightImage.setOnClickListener(listener);
        rightText.setOnClickListener(listener);
    }

    /** Moves the bar down by px, for example below a translucent status bar. */
    public void setTitleTopMaging(int px) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.topMargin = px;
        setLayoutParams(params);
    }
}
