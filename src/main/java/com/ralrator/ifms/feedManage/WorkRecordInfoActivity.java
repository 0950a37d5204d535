/*
 * Shows a read-only list of work records taken from the OverallFinal singleton, not from the
 * Intent or the network. onCreate hides the inherited scan and add views and casts the stored
 * model to a list of WorkRecord. When a model is present, that list is bound to the list view.
 * When none is stored, no adapter is set and the list stays empty.
 */
package com.ralrator.ifms.feedManage;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.WorkRecord;
import com.ralrator.ifms.utils.OverallFinal;

import java.util.ArrayList;
import java.util.List;

public class WorkRecordInfoActivity extends BaseActivity {


    private CommonAdapter<WorkRecord> commonAdapter;
    private ListView listView;
    private List<WorkRecord> data = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_record_info);
        setCustomActionBar();
        setTitle("作业记录");
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);

        // The stored model must already be a List of WorkRecord; a null model skips initList
        // altogether.
        if (OverallFinal.getInstance().getModel() != null) {
            data = (List<WorkRecord>) OverallFinal.getInstance().getModel();
            initList();
        }
    }

    private void initList() {
        listView = findViewById(R.id.list);
        commonAdapter = new CommonAdapter<WorkRecord>(this, data, R.layout.item_work_record_info) {
            @Override
            public void convert(ViewHolder holder, WorkRecord bean) {
                // Rows are numbered from the holder's position plus one, not from any field of the
                // record.
                holder.setText(R.id.work_record, "作业记录" + (holder.getPosition()+1));
                holder.setText(R.id.tv_work_team, bean.getTeamName());
                holder.setText(R.id.tv_person_txt, bean.getPersonTxt());
                holder.setText(R.id.tv_work_time, bean.getWorkTime());
                holder.setText(R.id.tv_work_pattern, bean.getWorkPatternName());
                holder.setText(R.id.tv_work_rate, bean.getWorkRate());
                holder.setText(R.id.num, bean.getWorkNum());
                holder.setText(R.id.remark, bean.getWorkRemark());
            }
        };
        listView.setAdapter(commonAdapter);
    }
}
