/*
 * Lets the user pick installed, non-system apps from a searchable grid and sends each chosen app's
 * package name and APK path to the cloud SDK as an install upload. loadData runs once the activity
 * is created, filters the PackageManager list and hands it to the adapter. The adapter keeps the
 * full list, a filtered showList rebuilt by search on every text change, and a selectList capped
 * by the plugin's upload limit. The confirm button turns selectList into a package-to-sourceDir
 * map, requests the upload and closes.
 */
package com.torritor.sy.sdk.plugin.tencent.cloudapp.upload;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torritor.sy.sdk.core.SyGlobalUtils;
import com.torritor.sy.sdk.core.web.SyBaseFragment;
import com.torritor.sy.sdk.plugin.CloudAppPluginInstance;
import com.torritor.sy.sdk.plugin.tencent.cloudapp.R;
import com.sq.sdk.zennorio.CloudSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApplicationTableFragment extends SyBaseFragment {
    public static final String TAG = "sy-cloud-sf";
    private final AppItemAdapter adapter = new AppItemAdapter();
    /**
     * Exact package names left out of the grid even when they are installed and not flagged as
     * system apps.
     */
    public static final String[] HIDE_APPLICATION = {
            "it85y.vnt1bt.hf9gem.gmw2u3",
            "com.newwqisn.wnewisn",
            "com.eg.android.AlipayGphone",
            "com.tencent.mm",
            "com.baidu.searchbox.lite",
            "com.baidu.searchbox",
            "com.ucmobile.lite",
            "com.baidu.searchbox.tomas",
            "com.tencent.mtt",
            "com.microsoft.emmx",
            "com.qihoo.browser",
            "com.browser2345",
            "com.baidu.browser.apps"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sy_cloud_app_upload_application_table_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        // The same spanCount drives the layout manager and the decoration below, so the last-row
        // math matches the real column count.
        final int spanCount = SyGlobalUtils.syUtil().system().isLandscape(requireContext()) ? 6 : 4;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                int totalCount = state.getItemCount();
                // offset is the number of items in the last row, e.g. spanCount 4 with 10 items
                // gives offset 2, so positions 8 and 9 get the padding, while 8 items gives offset
                // 4 and pads positions 4 to 7.
                int offset = totalCount % spanCount != 0 ? totalCount % spanCount : spanCount;
                // extra bottom space for items in the last row
                if (position + 1 > totalCount - offset) {
                    outRect.bottom = (int) SyGlobalUtils.syUtil().dp2px(150);
                }
            }
        });
        EditText editText = view.findViewById(R.id.editText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-filters on every edit; requireContext throws if the fragment is no longer
                // attached.
                adapter.search(editable.toString(), requireContext().getPackageManager());
            }
        });
        view.findViewById(R.id.sy_btn_yes).setOnClickListener(v -> {
            // With nothing selected it only shows a toast and the screen stays open.
            if (adapter.selectList.isEmpty()) {
                Toast.makeText(requireContext(), "未选择应用", Toast.LENGTH_SHORT).show();
            } else {
                Map<String, String> map = new HashMap<>();
                // The map is keyed by package name, so two entries with the same package would
                // keep only the later sourceDir.
                for (ApplicationInfo info : adapter.selectList) {
                    map.put(info.packageName, info.sourceDir);
                }
                Log.d(TAG, "上传：" + SyGlobalUtils.syUtil().toJson(map));
                CloudSdk.getInstance().requestUploadApps("INSTALL", map);
                finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated has attached the adapter, so setData's notifyDataSetChanged
        // reaches the RecyclerView.
        loadData();
    }

    private void loadData() {
        PackageManager manager = requireContext().getPackageManager();
        if (null == manager) {
            Log.d(TAG, "loadData: null == manager");
            return;
        }
        List<ApplicationInfo> apps = manager.getInstalledApplications(0);
        List<ApplicationInfo> showList = new ArrayList<>();
        List<String> hidePackages = Arrays.asList(HIDE_APPLICATION);
        for (ApplicationInfo app : apps) {
            // Apps with FLAG_SYSTEM set are skipped, leaving only apps the user installed.
            if (0 != (app.flags & ApplicationInfo.FLAG_SYSTEM)) {
                continue;
            }
            if (hidePackages.contains(app.packageName)) {
                continue;
            }
            showList.add(app);
        }
        adapter.setData(showList);
    }

    /**
     * Holds three lists: applicationInfoList is the full loaded set, showList is what the grid
     * displays, and selectList is what the confirm button uploads.
     */
    public static class AppItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        private List<ApplicationInfo> applicationInfoList = new ArrayList<>();
        private List<ApplicationInfo> showList = new ArrayList<>();
        private List<ApplicationInfo> selectList = new ArrayList<>();

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sy_cloud_app_upload_select_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            ApplicationInfo info = showList.get(position);
            holder.invokeView(info);
            // Selection is looked up by object, and search reuses the same ApplicationInfo
            // instances, so a highlight survives filtering and rebinding.
            holder.setSelect(this.selectList.contains(info));
            holder.itemView.setOnClickListener(v -> {
                if (selectList.contains(info)) {
                    selectList.remove(info);
                    holder.setSelect(false);
                } else {
                    // Refuses to add once the count reaches the plugin's limit; a limit of 0 or
                    // less blocks every selection, while deselecting is always allowed.
                    if (selectList.size() >= CloudAppPluginInstance.getInstance().getUserUploadNum()) {
                        String msg = String.format(Locale.CHINA, "最多选择 %d 个游戏", CloudAppPluginInstance.getInstance().getUserUploadNum());
                        Toast.makeText(v.getContext(), msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selectList.add(info);
                    holder.setSelect(true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return showList.size();
        }

        /**
         * Returns the live list, so changes made by the caller affect the adapter's selection.
         */
        public List<ApplicationInfo> getSelectData() {
            return this.selectList;
        }

        public void setData(List<ApplicationInfo> list) {
            this.applicationInfoList = list;
            // A separate copy is needed because search clears showList; sharing the list would
            // empty applicationInfoList too.
            this.showList = new ArrayList<>(this.applicationInfoList);
            notifyDataSetChanged();
        }

        public void search(final String key, PackageManager manager) {
            // Rebuilds from the full list each time, so an empty key restores everything;
            // selectList is untouched, so apps filtered out of view stay selected and are still
            // uploaded.
            this.showList.clear();
            for (ApplicationInfo info : applicationInfoList) {
                if (!TextUtils.isEmpty(key)) {
                    // Case-insensitive substring match on the displayed label, not the package
                    // name.
                    if (!info.loadLabel(manager).toString().toLowerCase().contains(key.toLowerCase())) {
                        continue;
                    }
                }
                this.showList.add(info);
            }
            notifyDataSetChanged();
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Icon and label are loaded from PackageManager on the main thread at each bind.
         */
        public void invokeView(final ApplicationInfo info) {
            ImageView icon = this.itemView.findViewById(R.id.sy_iv_app);
            icon.setImageDrawable(info.loadIcon(this.itemView.getContext().getPackageManager()));
            TextView title = this.itemView.findViewById(R.id.sy_tv_app);
            title.setText(info.loadLabel(itemView.getContext().getPackageManager()));
        }

        public void setSelect(boolean on) {
            this.itemView.setBackgroundResource(on ? R.drawable.sy_cloud_app_select_select_bg : R.drawable.sy_cloud_app_select_no_select_bg);
        }
    }
}
