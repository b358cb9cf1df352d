/*
 * Bottom bar of three tabs inflated from layout_main_tab, in which the selected tab is shown by
 * disabling its container, icon and label. pre remembers the selected index. onClick disables the
 * tapped tab, re-enables the tab held in pre, stores the new index and reports it to the optional
 * OnCheckListener. The view starts with the shake tab selected, and only the two-argument
 * constructor is declared.
 */
package com.soldedor.buzhigk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldedor.buzhigk.R;

public class MainTabView extends LinearLayout implements View.OnClickListener{
	
	/**
	 * 摇摇
	 */
	public static final int SHAKE = 0;
	
	/**
	 * 口袋
	 */
	public static final int PACKAGE = 1;
	
	/**
	 * 我的
	 */
	public static final int USER = 2;
	
    /**
     * Index of the currently selected tab: SHAKE, PACKAGE or USER.
     */
    private int pre;

	private RelativeLayout ll_shake;
	private RelativeLayout ll_package;
    private RelativeLayout ll_user;

    private ImageView iv_shake;
    private ImageView iv_package;
    private ImageView iv_user;

    private TextView tv_shake;
    private TextView tv_package;
    private TextView tv_user;

    private OnCheckListener listener;
    
    public MainTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Passing this as root attaches the inflated children here, which the findViewById calls
        // below depend on.
        LayoutInflater.from(context).inflate(R.layout.layout_main_tab, this);

        ll_shake = findViewById(R.id.ll_shake);
        ll_package = findViewById(R.id.ll_package);
        ll_user = findViewById(R.id.ll_user);

        iv_shake = findViewById(R.id.iv_shake);
        iv_package = findViewById(R.id.iv_package);
        iv_user = findViewById(R.id.iv_user);

        tv_shake = findViewById(R.id.tv_shake);
        tv_package = findViewById(R.id.tv_package);
        tv_user = findViewById(R.id.tv_user);

        // Only the containers take clicks; the icons and labels just follow their enabled state.
        ll_shake.setOnClickListener(this);
        ll_package.setOnClickListener(this);
        ll_user.setOnClickListener(this);

        initState();
    }
    
    private void initState() {
        // No listener can be set yet, so this initial selection is never reported.
        selectShake(false);
        pre = SHAKE;
    }
    
    /**
     * false marks the tab selected and true returns it to normal; all three views change together
     * so they never disagree.
     */
    private void selectShake(boolean enabled) {
    	ll_shake.setEnabled( enabled);
    	iv_shake.setEnabled( enabled);
    	tv_shake.setEnabled( enabled);
    }

    private void selectPackage(boolean enabled) {
    	ll_package.setEnabled(enabled);
        iv_package.setEnabled(enabled);
        tv_package.setEnabled(enabled);
    }

    private void selectUser(boolean enabled) {
    	ll_user.setEnabled(enabled);
        iv_user.setEnabled(enabled);
        tv_user.setEnabled(enabled);
    }
    
    /**
     * Re-enables the tab at index i; any other value changes nothing.
     */
    private void restore(int i) {
        switch (i) {
            case SHAKE:
            	selectShake(true);
                break;
            case PACKAGE:
            	selectPackage(true);
                break;
            case USER:
            	selectUser(true);
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_shake:
                // The selected tab is disabled, and a disabled view does not deliver clicks, so a
                // repeat tap on the current tab does not get here and pre names another tab.
                selectShake(false);
                restore(pre);
                pre = SHAKE;
                // The listener is optional; without it the tab still switches visually.
                if (listener != null)
                    listener.check(SHAKE);
                break;
                
            case R.id.ll_package:
                selectPackage(false);
                restore(pre);
                pre = PACKAGE;
                if (listener != null)
                    listener.check(PACKAGE);
                break;
                
            case R.id.ll_user:
                selectUser(false);
                restore(pre);
                pre = USER;
                if (listener != null)
                    listener.check(USER);
                break;
        }
    }

    public void setOnCheckListener(OnCheckListener l) {
        this.listener = l;
    }

    /**
     * Receives SHAKE, PACKAGE or USER after each tap changes the tab.
     */
    public interface OnCheckListener {
        void check(int position);
    }
}
