/*
 * Lets the user choose photos from the device's folders. Intent extras configure PhotoAdapter, and
 * the folders from PhotoFolderLoader are reordered so that the 所有图片 folder comes first. showFolder
 * copies the chosen folder's photos into the photos list the adapter displays. Selection changes
 * refresh the done button's count. Pressing done, or returning from the camera, ends the picker
 * with the selected paths.
 */
package com.torleren.eksp.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torleren.eksp.R;
import com.torleren.eksp.activity.BaseActivity;
import com.torleren.eksp.adapter.PhotoAdapter;
import com.torleren.eksp.adapter.PhotoFolderAdapter;
import com.torleren.eksp.entity.Photo;
import com.torleren.eksp.entity.PhotoFloder;
import com.torleren.eksp.utils.PhotoFolderLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：is_show_camera 首格拍照，select_mode 1 多选，max_num 最多张数，
 * selector_initial_selected_list 已选的图片；选好的路径以 "picker_result" 返回
 */
public class PhotoPickerActivity extends BaseActivity {

	private ListView folderList;
	private TextView folderName;
	private TextView doneText;

	private PhotoAdapter photoAdapter;
	/**
	 * Shared with PhotoAdapter; showFolder replaces its contents in place rather than assigning a
	 * new list.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private List<PhotoFloder> folders;
	/**
	 * Defaults to 9 when the extra is absent; used for the count label, the adapter limit and the
	 * camera check.
	 */
	private int maxNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eksp_activity_photo_picker);
		ImageView backButton = (ImageView) findViewById(R.id.head_left_btn);
		doneText = (TextView) findViewById(R.id.head_right_text);
		GridView photoGrid = (GridView) findViewById(R.id.gv_photo);
		folderList = (ListView) findViewById(R.id.lv_floder);
		folderName = (TextView) findViewById(R.id.tv_floder_name);
		((TextView) findViewById(R.id.head_text)).setText("选择图片");
		backButton.setImageResource(R.drawable.eksp_go_back);
		doneText.setVisibility(View.VISIBLE);

		Intent intent = getIntent();
		maxNum = intent.getIntExtra("max_num", 9);
		photoAdapter = new PhotoAdapter(this, photos);
		photoAdapter.setSelectionMode(intent.getBooleanExtra("is_show_camera", false));
		photoAdapter.setMode(intent.getIntExtra("select_mode", 1));
		photoAdapter.setMaxCount(maxNum);
		ArrayList<String> selected = intent.getStringArrayListExtra("selector_initial_selected_list");
		if (selected != null) {
			// The initial paths go straight into the adapter's own selection list, so every later
			// getSelectedPaths call includes them.
			photoAdapter.getSelectedPaths().addAll(selected);
		}
		photoAdapter.setSelectionListener(new PhotoAdapter.OnSelectionChangedListener() {
			@Override
			public void onSelectionChanged() {
				showCount();
			}
		});
		photoGrid.setAdapter(photoAdapter);
		// Sets the label for the initial selection; for example, 2 preselected paths with a
		// maximum of 9 show 完成(2/9).
		showCount();

		// 所有图片在前
		folders = new ArrayList<PhotoFloder>(PhotoFolderLoader.loadFolders(this).values());
		// Iterates over a copy because the body removes from and inserts into folders, which would
		// throw ConcurrentModificationException on the list being iterated.
		for (PhotoFloder folder : new ArrayList<PhotoFloder>(folders)) {
			if ("所有图片".equals(folder.getName())) {
				folders.remove(folder);
				folders.add(0, folder);
			}
		}
		folderList.setAdapter(new PhotoFolderAdapter(this, folders));
		// Assumes at least one folder was loaded, since an empty result makes get(0) throw.
		showFolder(0);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.head_left_btn) {
					finish();
				} else if (v.getId() == R.id.head_right_text) {
					finishWith(photoAdapter.getSelectedPaths());
				} else if (!folders.get(0).getPhotoList().isEmpty()) {
					folderList.setVisibility(folderList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			}
		};
		backButton.setOnClickListener(clickListener);
		doneText.setOnClickListener(clickListener);
		folderName.setOnClickListener(clickListener);

		folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(position);
				folderList.setVisibility(View.GONE);
			}
		});
		// 照片格由 PhotoAdapter 处理点击，这里只有拍照格
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A null photo at the position marks the camera cell; request code 1 is what
				// onActivityResult checks for.
				if (photoAdapter.getPhoto(position) == null) {
					startActivityForResult(new Intent(PhotoPickerActivity.this, UseCameraActivity.class), 1);
				}
			}
		});
	}

	private void showFolder(int position) {
		for (int i = 0; i < folders.size(); i++) {
			// Marks only the chosen folder as selected before the folder adapter is refreshed.
			folders.get(i).setSelected(i == position);
		}
		photos.clear();
		photos.addAll(folders.get(position).getPhotoList());
		folderName.setText(folders.get(position).getName());
		photoAdapter.notifyDataSetChanged();
		((PhotoFolderAdapter) folderList.getAdapter()).notifyDataSetChanged();
	}

	private void showCount() {
		doneText.setText("完成(" + photoAdapter.getSelectedPaths().size() + "/" + maxNum + ")");
	}

	private void finishWith(List<String> paths) {
		Intent data = new Intent();
		// Copied into a new ArrayList because putStringArrayListExtra takes an ArrayList.
		data.putStringArrayListExtra("picker_result", new ArrayList<String>(paths));
		setResult(RESULT_OK, data);
		finish();
	}

	/** 拍下的照片加入已选，一并返回 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A captured photo is accepted only while fewer than maxNum paths are selected; it is
		// appended to the adapter's selection and the picker closes at once. For example, with a
		// maximum of 9 and 9 already selected, the path is not added and a toast is shown instead.
		if (requestCode == 1 && resultCode == RESULT_OK && photoAdapter.getSelectedPaths().size() < maxNum) {
			List<String> paths = photoAdapter.getSelectedPaths();
			paths.add(data.getStringExtra("image_path"));
			finishWith(paths);
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			Toast.makeText(this, R.string.msg_maxi_capacity, Toast.LENGTH_SHORT).show();
		}
	}
}
