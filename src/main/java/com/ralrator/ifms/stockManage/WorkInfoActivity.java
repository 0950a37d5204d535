/*
 * Shows a read-only text summary of stock work, built from whichever of three intent extras is
 * present: an inbound record sent as a JSON string, or an outbound or production record sent as a
 * serializable object. initView appends one labelled section for each record present to a shared
 * StringBuilder, then puts the result in a single TextView, so sections follow each other when
 * several extras arrive. A separate JSON extra supplies material attributes to the outbound and
 * production sections. Outbound records with file paths also fill an image grid whose items open a
 * full-screen viewer.
 */
package com.ralrator.ifms.stockManage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ixvinor.ImageDisplayActivity;
import com.ixvinor.image_picker.ImagePickerAdapter;
import com.ralrator.ifms.BaseActivity;
import com.ralrator.ifms.R;
import com.ralrator.ifms.models.InWork;
import com.ralrator.ifms.models.OutWork;
import com.ralrator.ifms.models.ProduceInOut;
import com.ralrator.ifms.utils.MyStringUtils;

import java.util.ArrayList;

/**
 * 作业明细
 */
public class WorkInfoActivity extends BaseActivity {

    /**
     * Collects the text of every section; it only becomes the TextView's content at the end of
     * initView.
     */
    private StringBuilder stringBuilder;
    private TextView workContent;
    private InWork inWork;
    private OutWork outWork;
    private ProduceInOut produceInfo;
    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, whose findViewById calls look up views in this
        // content.
        setContentView(R.layout.activity_work_info);
        setCustomActionBar();
        setTitle("作业详情");
        initView();
    }

    private void initView() {
        // Nothing on this screen adds or scans; INVISIBLE keeps the buttons' space in the bar,
        // unlike GONE.
        add.setVisibility(View.INVISIBLE);//加
        scan.setVisibility(View.INVISIBLE);//扫描

        stringBuilder = new StringBuilder();
        workContent = findViewById(R.id.workContent);
        // The inbound section below is built only when this parse yields an object.
        inWork = JSONObject.parseObject(getIntent().getStringExtra("workInfo"),InWork.class);
        // The spec, model, shape and similar lines of the outbound and production sections are
        // read from this object rather than from the record.
        jsonObject = JSONObject.parseObject(getIntent().getStringExtra("materialInfo"));
        if (inWork != null) {
        // The location line joins warehouse, area and place with hyphens, so W1, A and 03 print as
        // W1-A-03. The last line, 发货批次, has no trailing newline, so a following section starts on
        // the same line.
        stringBuilder.append("产品名称：").append(MyStringUtils.isNull(inWork.getMaterialName(),"")).append("\n")
                .append("产品编码：").append(MyStringUtils.isNull(inWork.getMaterialId(),"")).append("\n")
                .append("未作业数量：").append(MyStringUtils.isNull(inWork.getTakeNum(),"")).append("\n")
                .append("库位：").append(MyStringUtils.isNull(inWork.getWareName(),"")).append("-")
                .append(MyStringUtils.isNull(inWork.getAreaCode(),"")).append("-").append(MyStringUtils.isNull(inWork.getPlaceCode(),"")).append("\n")
                .append("库存状态：").append(MyStringUtils.isNull(inWork.getProductGradeName(),"")).append("\n")
                .append("规格：").append(MyStringUtils.isNull(inWork.getSpecs(),"")).append("\n")
                .append("型号：").append(MyStringUtils.isNull(inWork.getModelName(),"")).append("\n")
                .append("形态：").append(MyStringUtils.isNull(inWork.getShapeName(),"")).append("\n")
                .append("标识：").append(MyStringUtils.isNull(inWork.getLogoName(),"")).append("\n")
                .append("包装：").append(MyStringUtils.isNull(inWork.getPackageName(),"")).append("\n")
                .append("原料厂商：").append(MyStringUtils.isNull(inWork.getVendorName(),"")).append("\n")
                .append("备货客户：").append(MyStringUtils.isNull(inWork.getCustomerName(),"")).append("\n")
                .append("包重：").append(MyStringUtils.isNull(inWork.getWeightName(),"")).append("\n")
                .append("入库件数：").append(MyStringUtils.isNull(inWork.getPieceNum(),"")).append("\n")
                .append("入库数量：").append(MyStringUtils.isNull(inWork.getTakeNum(),"")).append("\n")
                .append("入库批次：").append(MyStringUtils.isNull(inWork.getInBatch(),"")).append("\n")
                .append("发货批次：").append(MyStringUtils.isNull(inWork.getOutBatch(),""));
        }

        outWork = (OutWork) getIntent().getSerializableExtra("outWork");
        if (outWork != null) {
            // Record fields here use the isNull form that takes a label, while the material
            // attributes further down append the label themselves.
            stringBuilder.append(MyStringUtils.isNull("产品名称：",outWork.getMaterialName(),"")).append("\n")
                    .append(MyStringUtils.isNull("产品编码：",outWork.getMaterialId(),"")).append("\n")
                    .append("出库储位：").append(MyStringUtils.isNull(outWork.getWareNameOut(),"")).append("-")
                    .append(MyStringUtils.isNull(outWork.getAreaCodeOut(),"")).append("-").append(MyStringUtils.isNull(outWork.getPlaceCodeOut(),"")).append("\n");
            // The inbound storage line appears only when warehouse, area and place are all
            // non-empty, so a partial destination is not shown.
            if(MyStringUtils.isNotEmpty(outWork.getWareNameIn()) && MyStringUtils.isNotEmpty(outWork.getAreaCodeIn()) && MyStringUtils.isNotEmpty(outWork.getPlaceCodeIn())) {
                stringBuilder.append("入库储位：")
                        .append(MyStringUtils.isNull(outWork.getWareNameIn(),"")).append("-")
                        .append(MyStringUtils.isNull(outWork.getAreaCodeIn(),"")).append("-")
                        .append(MyStringUtils.isNull(outWork.getPlaceCodeIn(),"")).append("\n");
            }

            stringBuilder.append(MyStringUtils.isNull("包重：",outWork.getWeightName(),"")).append("\n");
            // Piece and take counts are converted with toString, so each is checked for null
            // first, and its line is left out entirely when the value is absent.
            if(outWork.getPieceNum() != null) {
                stringBuilder.append(MyStringUtils.isNull("出库件数：", outWork.getPieceNum().toString(), "")).append("\n");
            }
            if(outWork.getTakeNum() != null) {
                stringBuilder.append(MyStringUtils.isNull("出库数量：", outWork.getTakeNum().toString(), "")).append("\n");
            }
            stringBuilder.append(MyStringUtils.isNull("入库批次：",outWork.getInBatch(),"")).append("\n")
                    .append(MyStringUtils.isNull("发货批次：",outWork.getOutBatch(),"")).append("\n")
                    .append(MyStringUtils.isNull("库存状态：",outWork.getProductGradeName(),"")).append("\n")
                    .append("规格：").append(MyStringUtils.isNull(jsonObject.getString("specs"),"")).append("\n")
                    .append("型号：").append(MyStringUtils.isNull(jsonObject.getString("model"),"")).append("\n")
                    .append("形态：").append(MyStringUtils.isNull(jsonObject.getString("shapeName"),"")).append("\n")
                    .append("标识：").append(MyStringUtils.isNull(jsonObject.getString("logoName"),"")).append("\n")
                    .append("包装：").append(MyStringUtils.isNull(jsonObject.getString("packageName"),"")).append("\n")
                    .append("原料厂商：").append(MyStringUtils.isNull(jsonObject.getString("vendorName"),"")).append("\n")
                    .append("备货客户：").append(MyStringUtils.isNull(jsonObject.getString("customerName"),"")).append("\n")
                    .append("包重：").append(MyStringUtils.isNull(jsonObject.getString("weightName"),"")).append("\n")
                    .append(MyStringUtils.isNull("备注：",outWork.getRemark(),"")).append("\n");
            // The grid is set up only for records with a filePath; otherwise the adapter stays
            // null and no click listener is attached.
            if(outWork.getFilePath() != null) {
                initImagePicker();
                // Paths arrive as one semicolon-separated string, so "a.jpg;b.jpg" gives two
                // entries. String.split drops trailing empty parts, so a value made only of
                // separators, such as ";;", yields an empty array and the loop and refresh are
                // skipped.
                String[] paths = outWork.getFilePath().split(";");
                if (paths.length > 0) {
                    for (String path : paths) {
                        adapter.getPaths().add(path);
                    }
                    // The paths were pushed straight into the adapter's list, so it must be told
                    // to redraw once they are all added.
                    adapter.notifyDataSetChanged();
                }
            }
        }

        produceInfo = (ProduceInOut) getIntent().getSerializableExtra("produceInfo");
        if (produceInfo != null) {
            stringBuilder.append(MyStringUtils.isNull("产品名称：",produceInfo.getMaterialName(),"")).append("\n")
                    .append(MyStringUtils.isNull("产品编码：",produceInfo.getMaterialCode(),"")).append("\n")
                    .append("库位：").append(MyStringUtils.isNull(produceInfo.getWareName(),"")).append("-")
                    .append(MyStringUtils.isNull(produceInfo.getAreaCode(),"")).append("-").append(MyStringUtils.isNull(produceInfo.getPlaceCode(),"")).append("\n")
                    .append(MyStringUtils.isNull("产品等级：",produceInfo.getProductGradeName(),"")).append("\n")
                    .append(MyStringUtils.isNull("规格：",jsonObject.getString("specs"),"")).append("\n")
                    .append(MyStringUtils.isNull("型号：",jsonObject.getString("model"),"")).append("\n")
                    .append(MyStringUtils.isNull("形态：",jsonObject.getString("shapeName"),"")).append("\n")
                    .append(MyStringUtils.isNull("标识：",jsonObject.getString("logoName"),"")).append("\n")
                    .append(MyStringUtils.isNull("包装：",jsonObject.getString("packageName"),"")).append("\n")
                    .append(MyStringUtils.isNull("原料厂商：",jsonObject.getString("vendorName"),"")).append("\n")
                    .append(MyStringUtils.isNull("备货客户：",jsonObject.getString("customerName"),"")).append("\n")
                    .append(MyStringUtils.isNull("包重：",produceInfo.getWeightName(),"")).append("\n")
                    .append(MyStringUtils.isNull("数量：",produceInfo.getAmount(),""));
            // For the AcIn and AcOut flags, the section gains customer, batch and production-date
            // lines; it starts with a newline because the quantity line before it has none. Each
            // of the last three lines prints its label alone when the one-argument isNull check
            // holds for the value.
            if("AcIn".equals(getIntent().getStringExtra("flag")) || "AcOut".equals(getIntent().getStringExtra("flag"))) {
                stringBuilder.append("\n").append(MyStringUtils.isNull("备货客户：",produceInfo.getCustomerName(),"")).append("\n")
                        .append(MyStringUtils.isNull(produceInfo.getInBatch()) ? "入库批次：" : "入库批次：" + produceInfo.getInBatch()).append("\n")
                        .append(MyStringUtils.isNull(produceInfo.getOutBatch()) ? "发货批次：" : "发货批次：" + produceInfo.getOutBatch()).append("\n")
                        .append(MyStringUtils.isNull(produceInfo.getProduceDate()) ? "生产日期：" : "生产日期：" + produceInfo.getProduceDate());
            }
        }


        // When none of the three records is present, the text is empty.
        workContent.setText(stringBuilder.toString());
    }

    /**
     * Set only by initImagePicker, which must run before any path is added to it.
     */
    private ImagePickerAdapter<String> adapter;
    private void initImagePicker() {
        GridView gvResult = findViewById(R.id.grid1);
        adapter = new ImagePickerAdapter<>(this);
        // Display-only setup: at most 5 images, no add tile, deletion left enabled.
        adapter.setMax(5);
        adapter.setAddAble(false);
        adapter.setDeleteAble(true);
        gvResult.setAdapter(adapter);

        WorkInfoActivity activity = this;
        gvResult.setOnItemClickListener((parent, view, position, id) -> {
            // The paths are copied into an ArrayList because the intent extra needs that type. The
            // viewer gets the tapped position as its starting index and local=false for the paths.
            ArrayList<String> array = new ArrayList<>(adapter.getPaths());
            startActivity(new Intent(activity,ImageDisplayActivity.class)
                    .putExtra("index",position)
                    .putStringArrayListExtra("images",array)
                    .putExtra("local",false));
        });
    }

}
