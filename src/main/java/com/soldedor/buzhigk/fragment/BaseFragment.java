/*
 * Base fragment that stores the host activity, its ACache and the signed-in user id when attached,
 * which is before onCreateView runs. Subclasses read these protected fields and may override the
 * empty onClick to handle their views.
 */
package com.soldedor.buzhigk.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.soldedor.buzhigk.util.Utils;
import com.soldedor.buzhigk.util.cache.ACache;

/**
 * Fragment基类：activity、aCache、uid 在 onCreateView 之前就已设置
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    protected FragmentActivity activity;
    protected ACache aCache;
    protected int uid;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        aCache = ACache.get(context);
        uid = Utils.getUserId(aCache);
    }

    @Override
    public void onClick(View v) {
    }
}
