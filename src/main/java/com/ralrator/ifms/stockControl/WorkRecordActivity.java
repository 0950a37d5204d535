/*
 * Lets the user edit a list of work records, one card per record, and hands the finished list back
 * to the caller through the OverallFinal singleton. The list is seeded from OverallFinal's model
 * when set, rendered through a CommonAdapter, and edited by tapping fields that either open a date
 * picker or launch a selection screen for a result. Each tap stores the card's index in the shared
 * position field, and onActivityResult later writes the picked value into that card's views. The
 * views, not the records, hold the edits until loopListView copies every card's text back into
 * data, which happens before adding, deleting and saving.
 */
package com.ralrator.ifms.stockControl;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ixvinor.util.DateUtil;
import com.ixvinor.util.StringUtil;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.CommonAdapter;
import com.ralrator.ifms.R;
import com.ralrator.ifms.ViewHolder;
import com.ralrator.ifms.models.WorkCompany;
import com.ralrator.ifms.models.WorkModel;
import com.ralrator.ifms.models.WorkPerson;
import com.ralrator.ifms.models.WorkRecord;
import com.ralrator.ifms.select.SelectWorkCompanyActivity;
import com.ralrator.ifms.select.SelectWorkModelActivity;
import com.ralrator.ifms.select.SelectWorkPersonActivity;
import com.ralrator.ifms.utils.OverallFinal;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The same activity is the click listener for its own buttons and for every clickable field inside
 * each list row, and onClick tells them apart by view id.
 */
public class WorkRecordActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private ScrollView scrollView;
    /**
     * Backing list for the adapter; it is swapped for the shared model in initView when that model
     * is present, before initList builds the adapter around it.
     */
    private List<WorkRecord> data = new ArrayList<>();
    private LinearLayout layout;
    /**
     * Used only to delay the scroll-to-bottom after adding a record until the list has had a
     * chance to lay out the new row.
     */
    private Handler handler = new Handler();
    private CommonAdapter<WorkRecord> commonAdapter;
    /**
     * Index of the row whose field was tapped last; onClick sets it before launching a picker, and
     * onActivityResult reads it to find the row to update, so it must not change between those two
     * calls.
     */
    private int position = -1;

    /**
     * Request codes that onActivityResult uses to tell which picker returned a result.
     */
    private final static int SELECT_WORK_COMPANY = 1001;
    private final static int SELECT_PERSON_TXT = 1002;
    private final static int SELECT_OTHER_PERSON_TXT = 1003;
    private final static int SELECT_TEAM_RATE = 1004;
    private TextView workTime, personTxt;
    private TextView personCode;
    private TimePickerView pvTime;
    /**
     * num is passed into each new WorkRecord; the person strings hold the comma-joined names and
     * ids built from the last person selection.
     */
    private String num, personCodes, strPerson;
    private String otherPersons, otherPersonCodes;
    /**
     * Passed on to the team, person and work-mode pickers; when it is null or only whitespace an
     * empty string is sent instead.
     */
    private String searchFactory;
    private String factoryid;
    /**
     * Replaced by the list the person picker leaves in OverallFinal's mode3 slot on each person
     * result.
     */
    List<WorkPerson> persons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_record);
        setCustomActionBar();
        setTitle("作业记录");
        initView();
        initList();
    }

    /**
     * The toolbar's scan and add views are hidden here; rows are added with the in-page btn_add
     * button instead.
     */
    private void initView() {
        scan.setVisibility(View.INVISIBLE);
        add.setVisibility(View.INVISIBLE);
        num = getIntent().getStringExtra("num");
        searchFactory = getIntent().getStringExtra("searchFactory");
        scrollView = findViewById(R.id.scrollView);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.save_ok).setOnClickListener(this);
        // Reuses records that an earlier visit saved with setModel, so reopening the screen shows
        // them again; otherwise the list starts empty.
        if (OverallFinal.getInstance().getModel() != null)
            data = (List<WorkRecord>) OverallFinal.getInstance().getModel();
    }

    private void initList() {
        listView = findViewById(R.id.list);
        // convert fills one row from its record and tags every clickable child with the row index,
        // which onClick reads back as position.
        commonAdapter = new CommonAdapter<WorkRecord>(this, data, R.layout.item_work_record) {
            @Override
            public void convert(ViewHolder holder, WorkRecord bean) {
                // Row titles are numbered from 1, so the third row shows "作业记录3".
                holder.setText(R.id.tv_work_title, "作业记录" + (holder.getPosition() + 1));
                holder.setText(R.id.tv_factory_name, bean.getTeamName());
                holder.setText(R.id.tv_factory_code, bean.getWorkTeam());
                holder.setText(R.id.tv_person_txt, bean.getPersonTxt());
                holder.setText(R.id.tv_person_code, bean.getPersonCode());
                holder.setText(R.id.tv_other_person, bean.getOtherPerson());
                holder.setText(R.id.tv_other_person_code, bean.getOtherPersonCode());
                // A record with no date shows today's date in yyyy-MM-dd form, which loopListView
                // later saves into the record, since it reads the view and not the record.
                if (bean.getWorkTime() == null || bean.getWorkTime().length() == 0) {
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    holder.setText(R.id.tv_work_time, sdf.format(date));
                } else {
                    holder.setText(R.id.tv_work_time, bean.getWorkTime());
                }
                holder.setText(R.id.tv_work_pattern, bean.getWorkPatternName());
                holder.setText(R.id.tv_work_pattern_code, bean.getWorkPattern());
                holder.setText(R.id.tv_work_rate, bean.getWorkRate());
                holder.setText(R.id.tv_work_num, bean.getWorkNum());
                holder.setText(R.id.et_work_remark, bean.getWorkRemark());
                // 添加监听
                holder.getConvertView().findViewById(R.id.factory_code).setOnClickListener(WorkRecordActivity.this);
                // The tag carries the row index because a single listener serves every row.
                holder.getConvertView().findViewById(R.id.factory_code).setTag(holder.getPosition());
                // 添加监听
                holder.getConvertView().findViewById(R.id.person_txt).setOnClickListener(WorkRecordActivity.this);
                holder.getConvertView().findViewById(R.id.person_txt).setTag(holder.getPosition());
                // 添加监听
                holder.getConvertView().findViewById(R.id.other_person).setOnClickListener(WorkRecordActivity.this);
                holder.getConvertView().findViewById(R.id.other_person).setTag(holder.getPosition());
                // 添加监听
                holder.getConvertView().findViewById(R.id.work_pattern).setOnClickListener(WorkRecordActivity.this);
                holder.getConvertView().findViewById(R.id.work_pattern).setTag(holder.getPosition());
                // 添加监听
                holder.getConvertView().findViewById(R.id.tv_work_time).setOnClickListener(WorkRecordActivity.this);
                holder.getConvertView().findViewById(R.id.tv_work_time).setTag(holder.getPosition());
                // 添加监听
                holder.getConvertView().findViewById(R.id.i_work_time).setOnClickListener(WorkRecordActivity.this);
                holder.getConvertView().findViewById(R.id.i_work_time).setTag(holder.getPosition());
                // 添加监听
                holder.getConvertView().findViewById(R.id.btn_delete).setOnClickListener(WorkRecordActivity.this);
                holder.getConvertView().findViewById(R.id.btn_delete).setTag(holder.getPosition());
            }
        };
        listView.setAdapter(commonAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // Passing flag 1 only copies the rows' current text into data without checking for
                // required fields, so typed or picked values are in the records before the list
                // changes and rows are re-bound from data.
                if (loopListView(1)) {
                    commonAdapter.addLast(new WorkRecord(num));
                    // Posting the scroll lets the new row be laid out first; scrolling at once
                    // would stop short of it.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
                break;
            case R.id.btn_delete:
                position = (int) v.getTag();
                // As with adding, the copy into data runs before removal so the remaining rows
                // keep their edits.
                if (loopListView(1)) {
                    commonAdapter.remove(position);
                }
                break;
            case R.id.factory_code:
                position = (int) v.getTag();
                // The chosen team comes back in onActivityResult under SELECT_WORK_COMPANY.
                startActivityForResult((new Intent(WorkRecordActivity.this, SelectWorkCompanyActivity.class))
                        .putExtra("searchFactory", StringUtils.isTrimEmpty(searchFactory) ? "" : searchFactory), SELECT_WORK_COMPANY);
                break;
            case R.id.person_txt:
                position = (int) v.getTag();
                // Rows are found by child index in the ListView, so the tagged position is also
                // the child index used here and in onActivityResult.
                layout = (LinearLayout) listView.getChildAt(position);
                TextView personCode = layout.findViewById(R.id.tv_person_code);
                TextView factoryCode = layout.findViewById(R.id.tv_factory_code);
                // A team must be chosen before people, because the person picker is sent the team
                // code.
                if(factoryCode == null || factoryCode.getText().length() == 0){
                    ToastUtils.showLong("请先选择作业队伍！");
                    return;
                }
                String teamcode = factoryCode.getText().toString();
                // When people are already picked, the team code is sent empty and only the current
                // selection is passed; for example team T1 with no people sends T1, but with ids
                // "3,5" it sends an empty team code and "3,5".
                if(!personCode.getText().toString().equals("")){
                    teamcode = "";
                }
                startActivityForResult((new Intent(WorkRecordActivity.this, SelectWorkPersonActivity.class))
                                .putExtra("selectPerson", personCode.getText())
                                .putExtra("teamcode", teamcode)
                                .putExtra("searchFactory", StringUtils.isTrimEmpty(searchFactory) ? "" : searchFactory),
                        SELECT_PERSON_TXT);
                break;
            case R.id.other_person:
                position = (int) v.getTag();
                layout = (LinearLayout) listView.getChildAt(position);
                TextView otherPersonCode = layout.findViewById(R.id.tv_other_person_code);
                // Unlike the main person picker, no team or searchFactory is sent, so any person
                // can be chosen for this field.
                startActivityForResult((new Intent(WorkRecordActivity.this, SelectWorkPersonActivity.class))
                                .putExtra("selectPerson", otherPersonCode.getText()),
                        SELECT_OTHER_PERSON_TXT);
                break;
            case R.id.work_pattern:
                position = (int) v.getTag();
                layout = (LinearLayout) listView.getChildAt(position);
                workTime = layout.findViewById(R.id.tv_work_time);
                // The work-mode picker is sent the row's date, so a date must be present first;
                // rows normally show today's date from convert.
                if(workTime.getText() == null || workTime.getText().length() == 0){
                    ToastUtils.showLong("请先选择作业时间！");
                    return;
                }
                startActivityForResult((new Intent(WorkRecordActivity.this, SelectWorkModelActivity.class))
                        .putExtra("searchFactory", StringUtils.isTrimEmpty(searchFactory) ? "" : searchFactory)
                        .putExtra("date", workTime.getText()), SELECT_TEAM_RATE);
                break;
            // The date label and its icon open the same picker; both store the row and its date
            // view in fields that the picker callback reads later.
            case R.id.tv_work_time:
                KeyboardUtils.hideSoftInput(this);
                position = (int) v.getTag();
                layout = (LinearLayout) listView.getChildAt(position);
                workTime = layout.findViewById(R.id.tv_work_time);
                pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String selectdate=StringUtil.getDateFormat(date,"yyyy-MM-dd");
                        // Picking a date later than today shows a toast and keeps the picker open;
                        // only today or earlier is written into the row, formatted yyyy-MM-dd.
                        if(DateUtil.compareDate(StringUtil.getDateFormat("yyyy-MM-dd"),selectdate,"yyyy-MM-dd")<0){
                            Toast.makeText(WorkRecordActivity.this, "选择日期不能大于当前日期", Toast.LENGTH_SHORT).show();
                        }else{
                            pvTime.dismiss();
                            workTime.setText(""+StringUtil.getDateFormat(date,"yyyy-MM-dd"));
                        }
                    }
                })
                        .build();
                pvTime.show();
                break;
            // Same handling as tapping the date label.
            case R.id.i_work_time:
                KeyboardUtils.hideSoftInput(this);
                position = (int) v.getTag();
                layout = (LinearLayout) listView.getChildAt(position);
                workTime = layout.findViewById(R.id.tv_work_time);
                pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {//选中事件回调
                        String selectdate=StringUtil.getDateFormat(date,"yyyy-MM-dd");
                        if(DateUtil.compareDate(StringUtil.getDateFormat("yyyy-MM-dd"),selectdate,"yyyy-MM-dd")<0){
                            Toast.makeText(WorkRecordActivity.this, "选择日期不能大于当前日期", Toast.LENGTH_SHORT).show();
                        }else{
                            pvTime.dismiss();
                            workTime.setText(""+StringUtil.getDateFormat(date,"yyyy-MM-dd"));
                        }
                    }
                })
                        .build();
                pvTime.show();
                break;
            case R.id.save_ok:
                // Flag 0 checks each row for the required fields and stops at the first row
                // missing one, so nothing is saved or returned until all rows pass.
                if (loopListView(0)) {
                    OverallFinal.getInstance().setModel(data);
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            default:
                break;

        }

    }

    /**
     * Each picker puts its choice in OverallFinal's mode3 slot and not in the result Intent, so
     * that slot is read here and cast to the type that picker returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the row unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SELECT_WORK_COMPANY:
                    // The returned team is written into the row at position.
                    WorkCompany workCompany = (WorkCompany) OverallFinal.getInstance().getMode3();
                    layout = (LinearLayout) listView.getChildAt(position);
                    TextView factoryCode = layout.findViewById(R.id.tv_factory_code);
                    TextView factoryName = layout.findViewById(R.id.tv_factory_name);
                    factoryCode.setText(workCompany.getTeamCode());
                    factoryName.setText(workCompany.getTeamName());
                    // 作业人员清空
                    personTxt = layout.findViewById(R.id.tv_person_txt);
                    personCode = layout.findViewById(R.id.tv_person_code);
                    personTxt.setText("");
                    personCode.setText("");
                    break;
                case SELECT_PERSON_TXT:
                    // Names and ids are each joined with commas, and the last comma is removed;
                    // users A with id 3 and B with id 5 give "A,B" and "3,5".
                    persons = (List<WorkPerson>) OverallFinal.getInstance().getMode3();
                    strPerson = "";
                    personCodes = "";
                    for (WorkPerson item : persons) {
                        strPerson += item.getUsername() + ",";
                        personCodes += item.getUserid() + ",";
                    }
                    // An empty selection leaves the row's current people as they were.
                    if (strPerson.length() > 0) {
                        strPerson = strPerson.substring(0, strPerson.length() - 1);
                        personCodes = personCodes.substring(0, personCodes.length() - 1);
                        layout = (LinearLayout) listView.getChildAt(position);
                        personTxt = layout.findViewById(R.id.tv_person_txt);
                        personCode = layout.findViewById(R.id.tv_person_code);
                        personTxt.setText(strPerson);
                        personCode.setText(personCodes);
                    }
                    break;
                case SELECT_OTHER_PERSON_TXT:
                    // Same joining as the main person list, but written into the extra-person
                    // fields.
                    persons = (List<WorkPerson>) OverallFinal.getInstance().getMode3();
                    otherPersons = "";
                    otherPersonCodes = "";
                    for (WorkPerson item : persons) {
                        otherPersons += item.getUsername() + ",";
                        otherPersonCodes += item.getUserid() + ",";
                    }
                    if (otherPersons.length() > 0) {
                        otherPersons = otherPersons.substring(0, otherPersons.length() - 1);
                        otherPersonCodes = otherPersonCodes.substring(0, otherPersonCodes.length() - 1);
                        layout = (LinearLayout) listView.getChildAt(position);
                        TextView otherPerson = layout.findViewById(R.id.tv_other_person);
                        TextView otherPersonCode = layout.findViewById(R.id.tv_other_person_code);
                        otherPerson.setText(otherPersons);
                        otherPersonCode.setText(otherPersonCodes);
                    }
                    break;
                case SELECT_TEAM_RATE:
                    // One work mode sets three fields in the row: its name, its code and its rate.
                    WorkModel workMode = (WorkModel) OverallFinal.getInstance().getMode3();
                    layout = (LinearLayout) listView.getChildAt(position);
                    TextView workPattern = layout.findViewById(R.id.tv_work_pattern);
                    workPattern.setText(workMode.getRateName());
                    TextView workPatternCode = layout.findViewById(R.id.tv_work_pattern_code);
                    workPatternCode.setText(workMode.getRateValue());
                    TextView workRate = layout.findViewById(R.id.tv_work_rate);
                    workRate.setText(workMode.getRateNum());
                    break;
            }
        }
    }

    /**
     * Copies every visible row's text into the record with the same index in data; flag 0 also
     * checks required fields, flag 1 skips the checks, and the result is false only when a check
     * fails.
     */
    private boolean loopListView(int flag) {
        // Walks ListView children, matching child j to data.get(j), so the rows must line up with
        // the records by index.
        for (int j = 0; j < listView.getChildCount(); j++) {
            String notice = "作业记录" + (j + 1) + ":";
            layout = (LinearLayout) listView.getChildAt(j);
            TextView factoryCode = layout.findViewById(R.id.tv_factory_code);
            TextView factoryName = layout.findViewById(R.id.tv_factory_name);
            // Checks run in row order, then field order: team, people, date, mode, quantity; only
            // the first missing field is reported.
            if (flag == 0 && (factoryName.getText() == null || factoryName.getText().length() == 0)) {
                ToastUtils.showLong(notice + "请选择作业队伍！");
                return false;
            }
            // Row fields before a failed check have already been written into data, so a failed
            // save can still have partly updated the records.
            data.get(j).setWorkTeam(factoryCode.getText().toString());
            data.get(j).setTeamName(factoryName.getText().toString());
            personTxt = layout.findViewById(R.id.tv_person_txt);
            personCode = layout.findViewById(R.id.tv_person_code);
            if (flag == 0 && (personTxt.getText() == null || personTxt.getText().length() == 0)) {
                ToastUtils.showLong(notice + "请选择作业人员！");
                return false;
            }
            data.get(j).setPersonTxt(personTxt.getText().toString());
            data.get(j).setPersonCode(personCode.getText().toString());
            TextView otherPerson = layout.findViewById(R.id.tv_other_person);
            TextView otherPersonCode = layout.findViewById(R.id.tv_other_person_code);
            data.get(j).setOtherPerson(otherPerson.getText().toString());
            data.get(j).setOtherPersonCode(otherPersonCode.getText().toString());
            TextView workTime = layout.findViewById(R.id.tv_work_time);
            if (flag == 0 && (workTime.getText() == null || workTime.getText().length() == 0)) {
                ToastUtils.showLong(notice + "请选择作业时间！");
                return false;
            }
            data.get(j).setWorkTime(workTime.getText().toString());
            TextView workattern = layout.findViewById(R.id.tv_work_pattern);
            TextView workPatternCode = layout.findViewById(R.id.tv_work_pattern_code);
            if (flag == 0 && (workattern.getText() == null || workattern.getText().length() == 0)) {
                ToastUtils.showLong(notice + "请选择作业模式！");
                return false;
            }
            data.get(j).setWorkPattern(workPatternCode.getText().toString());
            data.get(j).setWorkPatternName(workattern.getText().toString());
            TextView workRate = layout.findViewById(R.id.tv_work_rate);
            data.get(j).setWorkRate(workRate.getText().toString());
            TextView workNum = layout.findViewById(R.id.tv_work_num);
            // Quantity is checked only for being non-empty; its contents are not parsed.
            if (flag == 0 && (workNum.getText() == null || workNum.getText().length() == 0)) {
                ToastUtils.showLong(notice + "请输入作业数量！");
                return false;
            }
            data.get(j).setWorkNum(workNum.getText().toString());
            EditText workRemark = layout.findViewById(R.id.et_work_remark);
            data.get(j).setWorkRemark(workRemark.getText().toString());
        }
        // Also true for an empty list, so saving with no rows returns an empty list.
        return true;
    }

}
