/*
 * Adapter for a list of download or update rows, taken once from InstalledAppCache when
 * constructed. getView binds each AppItem into a recycled GameItemLayout through a ViewHolder. It
 * also stores the row position in that row's indexed button. onClick reads the index back, looks
 * up the same list, and sends the item's state to a DownloadOperate action. State 0 shows a pause
 * icon with percent, 1 "continue", 2 "install", 3 "open", and 4 "update".
 */
package cn.mibetia.gamecenter.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.gamecenter.api.DownloadOperate;
import cn.mibetia.gamecenter.api.InstalledAppCache;
import cn.mibetia.gamecenter.model.AppItem;
import cn.mibetia.gamecenter.ui.GameItemLayout;
import cn.mibetia.gamecenter.ui.IndexedButton;
import cn.mibetia.gamecenter.util.ResourceUtil;

import java.util.List;

public class DownloadListAdapter2 extends BaseAdapter implements
		android.view.View.OnClickListener {

	private Context context;
	private final String TAG = DownloadListAdapter2.class.getSimpleName();
	/**
	 * Filled only in the constructor; nothing in this class reloads it, so later changes appear
	 * only if the cache returns a shared, mutated list.
	 */
	private List<AppItem> items = null;

	private RelativeLayout.LayoutParams itemLayoutParams;

	public DownloadListAdapter2(Context context) {
		this.context = context;
		// Always true here, since the field starts as null.
		if (items == null) {
			items = InstalledAppCache.getInstance(context).getDownloadItems(context);
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items == null ? null : items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is simply the position.
		return arg0;
	}
	/**
	 * Caches a row's subviews in the row's tag so that recycled rows skip the GameItemLayout
	 * lookups.
	 */
	public class ViewHolder {
		public ImageView icon;
		public TextView nameText;
		public TextView oldVersionText;
		public TextView newVersionText;
		public TextView oldSizeText;
		public TextView newSizeText;
		public GameItemLayout.DownloadButtonLayout buttonLayout;

	}

	/**
	 * Rows are not selectable; interaction goes only through each row's button.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppItem item = items.get(position);
		ViewHolder holder;

		// A convertView is reused only if it carries a holder. Otherwise a new row is built and
		// the click listener is attached once, at creation.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			GameItemLayout itemview = new GameItemLayout(context);
			holder = new ViewHolder();
			holder.icon = itemview.getIcon();
			holder.nameText = itemview.getUpdataInfo().getNameTv();
			holder.oldVersionText = itemview.getUpdataInfo().getOldVersionTv();
			holder.newVersionText = itemview.getUpdataInfo().getNewVersionTv();
			holder.oldSizeText = itemview.getUpdataInfo().getOldsizeTv();
			holder.newSizeText = itemview.getUpdataInfo().getNewsizeTv();
			holder.buttonLayout = itemview.getButtonLayout();
			holder.buttonLayout.getTextImageButton().setOnClickListener(this);
			itemview.setTag(holder);
			convertView = itemview;
		}
		// Reset on every bind, because a recycled button still holds its previous row's position
		// and onClick depends on it.
		holder.buttonLayout.getTextImageButton().setIndex(position);
		holder.icon.setImageDrawable(item.getIcon());
		holder.nameText.setText(item.getDisplayName());
		holder.oldVersionText.setText(item.getMinVersion()+" ");
		holder.newVersionText.setText(" "+item.getVersion());
		// Flag 2 shows a struck-through size from getProgress(); any other flag hides that text.
		if (item.getFlag() == 2) {
			holder.oldSizeText.setVisibility(View.VISIBLE);
			holder.oldSizeText.setText(item.getProgress()+"M");
			holder.oldSizeText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			
		}else{
			 holder.oldSizeText.setVisibility(View.GONE);	
		}
		
		holder.newSizeText.setText(" "+item.getFileSize()+"M");
		switch (item.getState()) {
		case 0:
			holder.buttonLayout
					.getTextImageButton()
					.setImageDrawable(
							ResourceUtil
									.getAssetDrawable(context,
											"ewangamecentersdk/ewan_button_state_pause.png"));
			// A zero total shows "0%". Otherwise, for example, 3,000,000 downloaded over a backup
			// total of 12,000,000 gives 0.25 and "25%". The int cast truncates, so 0.999 shows
			// "99%".
			if (item.getTotalSize() == 0L){
				holder.buttonLayout.getDownloadInfo().setText("0%");
			}else {
				float curPercent = (float)item.getDownloadedSize()/(float)item.getBackupTotalSize();
 				int percent = (int) (curPercent*100);
				holder.buttonLayout.getDownloadInfo().setText(percent+ "%");
			}
			holder.buttonLayout.getDownloadInfo().setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.buttonLayout
					.getTextImageButton()
					.setImageDrawable(
							ResourceUtil
									.getAssetDrawable(context,
											"ewangamecentersdk/ewan_button_state_download.png"));
			holder.buttonLayout.getDownloadInfo().setText("继续");
			holder.buttonLayout.getDownloadInfo().setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.buttonLayout
					.getTextImageButton()
					.setImageDrawable(
							ResourceUtil
									.getAssetDrawable(context,
											"ewangamecentersdk/ewan_button_state_install.png"));
			holder.buttonLayout.getDownloadInfo().setText("安装");
			holder.buttonLayout.getDownloadInfo().setVisibility(View.VISIBLE);
			break;
		case 3:
			// States 3 and 4 set button text rather than an asset drawable.
			holder.buttonLayout.getTextImageButton().setText("打开");
			holder.buttonLayout.getDownloadInfo().setText("安装完成");
			holder.buttonLayout.getDownloadInfo().setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.buttonLayout.getTextImageButton().setText("更新");
			holder.buttonLayout.getDownloadInfo().setVisibility(View.GONE);
			break;
		}
		
		return convertView;
	}

	@Override
	public void onClick(View view) {
		// Stays 0 only for views that fail the indexed-button check, and those are ignored
		// entirely.
		int index = 0;
		if ((view instanceof IndexedButton.TextButton) || (view instanceof IndexedButton.IconButton)) {
			if (view instanceof IndexedButton.TextButton) {
				IndexedButton.TextButton button = (IndexedButton.TextButton) view;
				index = button.getIndex();
			} else {
				IndexedButton.IconButton button = (IndexedButton.IconButton) view;
				index = button.getIndex();
			}

			AppItem item = items.get(index);

			// A button in state 0 cancels the download, 1 and 4 start a download, 2 installs, and
			// 3 opens the item. Any other state does nothing.
			switch (item.getState()) {
			case 1:
				DownloadOperate.startDownload(context, item);
				break;
			case 0:
				DownloadOperate.cancelDownload(context, item);
				break;
			case 2:
				DownloadOperate.installUpdate(context, item);
				break;
			case 3:
				DownloadOperate.openItem(context, item);
				break;
			case 4:
				DownloadOperate.startDownload(context, item);
			}
		}
	}

}
