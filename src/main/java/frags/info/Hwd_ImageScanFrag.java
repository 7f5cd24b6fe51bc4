package frags.info;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

import widget.photoview.PhotoView;

/**
 * Full-screen viewer. setImageUrl must be called before onCreateView, because the url is read only
 * there; a viewer the system recreates takes it back from its saved state. An empty url leaves the
 * view blank.
 */
public class Hwd_ImageScanFrag extends Hwd_EventFrag {

    private PhotoView pView;
    private String sUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if(savedInstanceState!=null)sUrl=savedInstanceState.getString("url");
        View view=inflater.inflate(R.layout.hw_fg_scan,null);
        initView(view,"");
        pView=(PhotoView)view.findViewById(R.id.pv_info_scan);
        if(!TextUtils.isEmpty(sUrl))Glide.with(getActivity()).load(sUrl).into(pView);
        return view;
    }

    @Override
    protected void initView(View view, String title) {
        view.findViewById(R.id.iv_scan_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.iv_scan_back){
            // Pops this fragment when it is on the back stack. Otherwise it closes the host
            // activity.
            if(getFragmentManager().getBackStackEntryCount()>0){
                getFragmentManager().popBackStack();
            }else{
                getActivity().finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url",sUrl);
    }

    public void setImageUrl(String url){
        sUrl=url;
    }

}
