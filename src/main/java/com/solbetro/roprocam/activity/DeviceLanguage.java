/*
 * Lists the options in one of three Commend lists chosen by system locale and sends a tapped
 * option to the device. The current value, named by the "fenbianlv" extra, starts selected. On a
 * tap the selection moves and the list redraws. The row index is then remapped to the value the
 * device expects. updateStatus requests HttpUtils.SetLanguage plus that value on a background
 * thread, parses the reply and finishes the activity.
 */
package com.solbetro.roprocam.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dkhs.denver.R;
import com.solbetro.roprocam.adapter.GraphicListAdapter;
import com.solbetro.roprocam.util.Commend;
import com.solbetro.roprocam.util.HttpUtils;
import com.solbetro.roprocam.util.ScreenUtil;
import com.solbetro.roprocam.view.TitleBarView;
import com.solbetro.roprocam.vo.GraphicItem;

import java.util.List;

import x1.Studio.Xml.ParseXml;

/**
 * 
 * <p>
 * Description:语言设置
 * </p>
 * 
 */
public class DeviceLanguage extends BaseActivity implements AdapterView.OnItemClickListener {
	private GraphicListAdapter adapter;
	private ListView listView;
	private List<GraphicItem> datalist;
	private TitleBarView titleBar;
	/**
	 * This activity, used by updateStatus to finish the screen.
	 */
	private Context context;
	/**
	 * Current value's name; it only matches when written in the same language as the chosen list.
	 */
	private String currItemStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must precede setContentView, because window features cannot be requested afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.graphic_listview);
		initTitleBar();
		// initDataList compares names with this, so the intent has to supply it.
		currItemStr = getIntent().getExtras().getString("fenbianlv");
		initDataList();
		listView = (ListView) findViewById(R.id.graphiclistview);
		adapter = new GraphicListAdapter(context, datalist);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	public void initTitleBar() {
		titleBar = (TitleBarView) findViewById(R.id.title_bar);
		titleBar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE);
		titleBar.setTitleText(R.string.yuyan);
		titleBar.setBtnLeftImage(R.mipmap.back_cicle);

		// From KitKat the status bar overlays the window, so the title bar is lowered by its
		// height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = ScreenUtil.getStatusBarHeight(context);
			titleBar.setTitleTopMaging(statusBarHeight);
		}

		titleBar.setBtnLeftOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DeviceLanguage.this.finish();
			}
		});

	}

	public void initDataList() {
		// The list shown depends on system language, Taiwan's on country. Unmatched codes get Commend.Language.
		String language = getResources().getConfiguration().locale.getLanguage();
		// zh outside TW selects Language_cn; any locale whose country is TW, e.g. zh-TW or en-TW,
		// selects Language_tw; all others use Language.
		if (language.equals("zh") && !getResources().getConfiguration().locale.getCountry().equals("TW")) {
			datalist = Commend.Language_cn;
		} else if (getResources().getConfiguration().locale.getCountry().equals("TW")) {
			datalist = Commend.Language_tw;

		} else {

			datalist = Commend.Language;
		}
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem it = datalist.get(i);
			it.setSelect(false);
			if (currItemStr.equals(it.getName())) {
				it.setSelect(true);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the screen and still calls the superclass; other ids return its result at
		// once.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flags are updated with the real row before position is remapped below, so the highlight
		// always follows the row tapped.
		for (int i = 0; i < datalist.size(); i++) {
			GraphicItem it = datalist.get(i);
			it.setSelect(false);
		}
		GraphicItem it = datalist.get(position);
		it.setSelect(true);
		adapter.notifyDataSetChanged();
		// map list position to the device's language code
		if (position == 0) {
			position = 6;
		} else if (position == 1) {
			position = 7;
		} else if (position == 2) {
			position = 0;
		}
		new Thread(new updateStatus(position)).start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No entries are added, so the options menu is empty.
		return true;
	}

	/**
	 * Carries the already mapped value and runs as the Runnable of the Thread started in
	 * onItemClick.
	 */
	class updateStatus extends Thread {
		int position;

		public updateStatus(int position) {
			this.position = position;
		}

		public void run() {
			String url = HttpUtils.SetLanguage + position;
			String result = HttpUtils.submitGetData(url);
			ParseXml parasXml = new ParseXml();
			// The parsed reply is neither stored nor logged; the screen closes whatever the device
			// answers.
			parasXml.readStringXmlOut(result);
			((Activity) context).finish();

		}

	}
}
