package frags.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jiangteng.fjtljy.R;

import frags.base.Hwd_EventFrag;

//协议、声明等文字页
public class Hwc_TextFrag extends Hwd_EventFrag {

	private int mTitle, mBody;

	/**
	 * String resources of the title and the body; call before the view is created.
	 */
	public Hwc_TextFrag setText(int title, int body) {
		mTitle = title;
		mBody = body;
		return this;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout attributes in the XML are ignored.
		View view = inflater.inflate(R.layout.hw_fg_text, null);
		// Both resources must be set through setText first; an id of 0 makes getString throw.
		initView(view, getString(mTitle));
		((TextView)view.findViewById(R.id.tv_text_body)).setText(mBody);
		return view;
	}
}
