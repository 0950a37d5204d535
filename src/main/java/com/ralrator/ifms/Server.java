/*
 * Holds shared constants: the server base addresses, the page size for list requests, and
 * colon-separated identifier strings grouped by warehouse module. Other classes build request URLs
 * by appending a relative path to API, as in Server.API + "api/login/app/applogin". The
 * identifiers follow a "wms:module:action" pattern. A child action extends its parent's string
 * with another segment.
 */
package com.ralrator.ifms;

public class Server {
    /**
     * BASE has no trailing slash, unlike API and IMAGE_API.
     */
    public static final String BASE="http://ifms.example/a";
    /**
     * Ends with a slash so a relative image path can be appended directly.
     */
    public static final String IMAGE_API="http://ifms.example/a:8087/";
    /**
     * The trailing slash lets callers append paths that start without one, for example
     * "api/system/user/changePwd".
     */
    public static final String API="http://ifms.example/a/"; /**列表分页返回数量*/
    /**
     * Number of rows requested per page of a list.
     */
    public static final int PAGE_SIZE = 20;
    /**库存查询*/
    public static final String STOCK_MOVE = "wms:stock:move";//移库
    public static final String STOCK_VIEW = "wms:stock:view";//库存查询
    public static final String PRODUCT_VIEW = "wms:product:view";//成品查询
    public static final String STOCK_SEARCH = "wms:stock:search";//搜索
    public static final String STOCK_ATTRIBUTE = "wms:stock:attribute";//库存属性
    public static final String STOCK_WARE_MOVE = "wms:stock:waremove";//移动
    public static final String STOCK_WARE_MOVE_CONFIRM="wms:stock:waremove:confirm";//确认
    public static final String STOCK_WARE_MOVE_WORK="wms:stock:waremove:work";//作业
    public static final String STOCK_WARE_MOVE_EDIT="wms:stock:waremove:edit";//编辑
    public static final String STOCK_WARE_MOVE_ADD="wms:stock:waremove:add";//添加
    /**采购入库*/
    public static final String PURCHASE_IN = "wms:purchase:in";//采购入库
    public static final String PURCHASE_VIEW = "wms:purchase:view";//采购查询
    public static final String PURCHASE_IN_ADD = "wms:purchase:in:add";//添加
    public static final String PURCHASE_IN_LIST = "wms:purchase:in:list";//入库单据列表
    //订单数据
    public static final String PURCHASE_IN_LIST_POST2 = "wms:purchase:in:list:post2";
    public static final String PURCHASE_IN_LIST_POST1 = "wms:purchase:in:list:post1";
    public static final String PURCHASE_IN_LIST_POST3 = "wms:purchase:in:list:post3";

    /**销售入库*/
    public static final String SALE_IN = "wms:sale:in";//销售入库
    public static final String SALE_IN_ADD = "wms:sale:in:add";//添加入库单

    /**采购退货*/
    public static final String PURCHASE_RETURN = "wms:purchase:return";//采购退货
    public static final String PURCHASE_RETURN_ADD = "wms:purchase:return:add";//添加采购退货
    public static final String PURCHASE_RETURN_LIST = "wms:purchase:return:list";//已添加过退货单列表
    /**
     * Extends PURCHASE_RETURN_LIST with ":post", the same suffix pattern used by the other
     * *_LIST_POST constants.
     */
    public static final String PURCHASE_RETURN_LIST_POST = "wms:purchase:return:list:post";

    /**盘点*/
    public static final String CHECK_VIEW = "wms:check:view";//盘点查看
    public static final String CHECK_ADD = "wms:check:add";//添加盘点
    public static final String CHECK_SAVE = "wms:check:save";//编辑（保存）

    /**领用查询*/
    public static final String RECIPIENT_VIEW = "wms:recipient:view";//领用查看
    public static final String RECIPIENT_VIEW_ADD = "wms:recipient:view:add";//添加领用单
    public static final String RECIPIENT_VIEW_LIST = "wms:recipient:view:list";//领用单列表
    public static final String RECIPIENT_VIEW_LIST_POST = "wms:recipient:view:list:post";

    /**生产加工*/
    public static final String PRODUCT_DRAW = "wms:product:draw";//生产加工
    public static final String PRODUCT_DRAW_RECEIVE = "wms:product:draw:receive";//生产加工领料单
    public static final String PRODUCT_DRAW_RECEIVE_LIST = "wms:product:draw:receive:list";//生产加工领料单列表
    public static final String PRODUCT_DRAW_RECEIVE_ADD = "wms:product:draw:receive:add";//添加生产加工领料单
    public static final String PRODUCT_DRAW_RECEIVE_LIST_POST = "wms:product:draw:receive:list:post";
    /**
     * The finished-goods report actions extend "wms:product:draw:production" with edit, check, add
     * and remove.
     */
    public static final String PRODUCT_DRAW_PRODUCTION = "wms:product:draw:production";//生产加工成品报工
    public static final String PRODUCT_DRAW_PRODUCTION_EDIT = "wms:product:draw:production:edit";//编辑
    public static final String PRODUCT_DRAW_PRODUCTION_CHECK = "wms:product:draw:production:check";//审核
    public static final String PRODUCT_DRAW_PRODUCTION_ADD = "wms:product:draw:production:add";//添加成品
    public static final String PRODUCT_DRAW_PRODUCTION_REMOVE = "wms:product:draw:production:remove";//删除

    /**生产加工领料*/
    public static final String PRODUCT_FEED= "wms:product:feed";//生产加工领料
    public static final String PRODUCT_FEED_MANAGE= "wms:product:feed:manage";//生产加工领料管理
    public static final String PRODUCT_FEED_MANAGE_LIST= "wms:product:feed:manage:list";//生产加工领料管理列表
    public static final String PRODUCT_FEED_MANAGE_ADD= "wms:product:feed:manage:add";//添加生产加工领料管理
    /**
     * The edit, add, remove and check actions extend the list branch, not the manage branch.
     */
    public static final String PRODUCT_FEED_LIST_EDIT = "wms:product:feed:list:edit";//编辑生产加工领料申请
    public static final String PRODUCT_FEED_LIST_ADD = "wms:product:feed:list:add";//添加生产加工领料申请
    public static final String PRODUCT_FEED_LIST = "wms:product:feed:list";//生产加工领料申请列表
    public static final String PRODUCT_FEED_LIST_REMOVE = "wms:product:feed:list:remove";//删除生产加工领料申请
    public static final String PRODUCT_FEED_LIST_CHECK = "wms:product:feed:list:check";//审核生产加工领料申请
    public static final String PRODUCT_FEED_MANAGE_LIST_POST = "wms:product:feed:manage:list:post";



    /**生产加工入库*/
    public static final String PRODUCT_IN= "wms:product:in";//生产加工入库
    public static final String PRODUCT_IN_MANAGE= "wms:product:in:manage";//生产加工入库管理
    public static final String PRODUCT_IN_MANAGE_LIST= "wms:product:in:manage:list";//生产加工入库管理查询
    public static final String PRODUCT_IN_MANAGE_LIST_POST= "wms:product:in:manage:list:post";
    public static final String PRODUCT_IN_LIST = "wms:product:in:list";//生产加工入库单
    public static final String PRODUCT_IN_LIST_EDIT = "wms:product:in:list:edit";//生产加工入库单编辑
    /**
     * Belongs to the manage branch even though it is declared among the list constants.
     */
    public static final String PRODUCT_IN_MANAGE_ADD ="wms:product:in:manage:add" ;//生产加工入库管理添加
    public static final String PRODUCT_IN_LIST_ADD = "wms:product:in:list:add";//生产加工入库单添加成品
    public static final String PRODUCT_IN_LIST_REMOVE = "wms:product:in:list:remove";//删除生产加工入库单


    /**入库*/
    public static final String STOREIN_IN = "wms:storein:in";//入库
    public static final String STOREIN_VIEW = "wms:storein:view";
    public static final String STOREIN_CONFIRM = "wms:storein:confirm";
    public static final String STOREIN_RECEIVE = "wms:storein:receive";
    public static final String STOREIN_CHECK = "wms:storein:check";
    public static final String STOREIN_WORK = "wms:storein:work";
    public static final String STOREIN_WORK_ADD = "wms:storein:work:add";
    public static final String STOREIN_WORK_EDIT = "wms:storein:work:edit";
    public static final String STOREIN_WORK_REMOVE = "wms:storein:work:remove";

    /**出库*/
    public static final String STOREOUT_OUT = "wms:storeout:out";//出库
    public static final String STOREOUT_VIEW = "wms:storeout:view";
    public static final String STOREOUT_CONFIRM = "wms:storeout:confirm";
    public static final String STOREOUT_POST = "wms:storeout:post";
    public static final String STOREOUT_CHECK = "wms:storeout:check";
    public static final String STOREOUT_WORK = "wms:storeout:work";
    public static final String STOREOUT_WORK_ADD = "wms:storeout:work:add";
    public static final String STOREOUT_WORK_EDIT = "wms:storeout:work:edit";
    public static final String STOREOUT_WORK_REMOVE = "wms:storeout:work:remove";




}
