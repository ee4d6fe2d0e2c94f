/*
 * Declares the Retrofit endpoints as Call-returning methods; Retrofit builds the implementation
 * from these annotations when ApiManager calls create. All methods are POST except logOut (DELETE)
 * and getStudyPages (GET, with the URL passed per call through @Url). Most send their arguments as
 * query parameters. @Body methods send a caller-built RequestBody, and @FormUrlEncoded methods
 * send the @FieldMap entries as form fields; Retrofit throws if that map holds a null key or
 * value. Results are wrapped in NetResult so NetResultCallBack can unwrap them, except the three
 * app-author calls, which return a raw JSONObject.
 */
package com.lanrevik.sp.module.retrofit.interfaces;

import com.lanrevik.sp.module.retrofit.entity.NetResult;
import com.lanrevik.sp.ui.book.entity.GoodInfo;
import com.lanrevik.sp.ui.book.entity.Goods;
import com.lanrevik.sp.ui.chat.entity.ChatGroup;
import com.lanrevik.sp.ui.chat.entity.ChatMsg;
import com.lanrevik.sp.ui.chat.entity.ChatSendResult;
import com.lanrevik.sp.ui.index.act.entity.Act;
import com.lanrevik.sp.ui.index.dev.entity.PenVersion;
import com.lanrevik.sp.ui.index.email.entity.Mail;
import com.lanrevik.sp.ui.index.entity.UserMsg;
import com.lanrevik.sp.ui.index.help.entity.HelpEntity;
import com.lanrevik.sp.ui.index.job.entity.JobResult;
import com.lanrevik.sp.ui.index.medal.entity.Medal;
import com.lanrevik.sp.ui.index.rankIng.entity.GiveUp;
import com.lanrevik.sp.ui.index.rankIng.entity.Strive;
import com.lanrevik.sp.ui.index.share.entity.CommZan;
import com.lanrevik.sp.ui.index.share.entity.Share;
import com.lanrevik.sp.ui.index.sign.entity.Sign;
import com.lanrevik.sp.ui.index.student.entity.SharedStatus;
import com.lanrevik.sp.ui.index.student.entity.Student;
import com.lanrevik.sp.ui.index.student.entity.StudentBook;
import com.lanrevik.sp.ui.login.entity.Login;
import com.lanrevik.sp.ui.me.meInfo.entity.ApkVersion;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Describe 网络请求全部接口列表
 */
public interface ApiInterface {


    /***********************************************************************************************登陆 Start*/


    /**
     * 获取验证码
     */
    @POST("tokens/codetel")
    Call<NetResult<String>> getCode(@Query("tel") String tel, @Query("sign") String sign);

    /**
     * 注册
     */
    @POST("tokens/appregister")
    Call<NetResult<String>> reg(@Query("userName") String username, @Query("password") String password, @Query("code") String code);


    /**
     * Takes the same userName, password and code query parameters as reg but posts them to
     * tokens/changeapppwd; a null argument is left out of the query string rather than sent as an
     * empty value.
     */
    @POST("tokens/changeapppwd")
    Call<NetResult<String>> reReg(@Query("userName") String userName, @Query("password") String password, @Query("code") String code);


    /**
     * 登陆
     */
    @POST("tokens/loginapp")
    Call<NetResult<Login>> login(@Query("userName") String userName, @Query("password") String password);


    /***********************************************************************************************登陆 */








    /***********************************************************************************************用户 Start*/

    /**
     * 获取App的用户信息
     */
    @POST("appuser/getone")
    Call<NetResult<UserMsg>> getUserData();


    /**
     * 修改用户资料和备注(只有笔主名和备注)
     */
    @POST("appuser/editUserNR")
    Call<NetResult<String>> editUser(@Query("remark") String remark, @Query("nickname") String nickname);


    /**
     * 更换头像
     */
    @POST("appuser/editUserHeadEx")
    Call<NetResult<String>> editUserHeadEx(@Body RequestBody requestBody);


    /**
     * NetResultCallBack treats a 401 from a URL ending in tokens/logout as success, so changing
     * this path removes that special case and makes logout trigger the re-login broadcast.
     */
    @DELETE("tokens/logout")
    Call<NetResult<String>>  logOut();

    /**
     * 绑定微信
     */
    @POST("appuser/bindWechat")
    Call<NetResult<JSONObject>> bindWechat(@Query("code") String code);


    /**
     * 微信登陆
     */
    @POST("tokens/loginappWechat")
    Call<NetResult<JSONObject>> loginappWechat(@Query("code") String code, @Query("pin") String pin);

    /**
     * 第一次微信注册
     */
    @POST("tokens/appregisterWechat")
    Call<NetResult<String>> appregisterWechat(@Query("userName") String userName, @Query("password") String password, @Query("code") String code,@Query("wechatCode") String wechatCode);


    /***********************************************************************************************用户 */





    /***********************************************************************************************笔设备 Start*/

    /**
     * 绑定笔
     */
    @POST("penappuser/bindPen")
    Call<NetResult<String>> bindPen(@Query("wifiPenManNo") String wifiPenManNo, @Query("wifiPenMac") String wifiPenMac, @Query("wifiPenId") String wifiPenId);

    /**
     * 解绑笔
     */
    @POST("penappuser/unBindPen")
    Call<NetResult<String>> unBindPen(@Query("penid") String penId);

    /**
     * 分页 固件升级
     */
    @POST("firmware/getUpdateList")
    Call<NetResult<List<PenVersion>>> update(@Query("firmwareVersion") String firmwareVersion, @Query("firmwareType") String firmwareType, @Query("pageNo") int pageNo, @Query("pageSize") int pageSize);


    /**
     * 获取最新App版本
     */
    @POST("apk/getLast")
    Call<NetResult<ApkVersion>> getLast();

    /***********************************************************************************************笔设备 */









    /***********************************************************************************************小笔迹 Start*/

    /**
     * 分页获取学习书籍列表
     */
    @POST("studybook/page")
    Call<NetResult<List<StudentBook>>> getStudyBooks(@Query("bookCode") String bookCode, @Query("bookName") String bookName, @Query("pageNo") String pageNo, @Query("pageSize") String pageSize);

    /**
     * 获取笔端某本书获取指定页面的点读路径
     */
    @POST("studyaudio/getStudyResultEx")
    Call<NetResult<Student>> getStudyResult(@Query("penid") String penid, @Query("bookcode") String bookcode, @Query("pageurl") String pageurl);

    /**
     * 开始合成分享内容
     */
    @POST("audiomerge/startMergeAsync")
    Call<NetResult<String>> get_stuFenxiang(@Query("penid") String penid, @Query("bookcode") String bookcode, @Query("pageurl") String pageurl);


    /**
     * 获取合成状态
     */
    @POST("audiomerge/getMergeState")
    Call<NetResult<SharedStatus>> get_stuFenxiangStatus(@Query("mergeGuid") String mergeGuid);

    /**
     * 分享生成页面、资源
     */
    @POST("studyshare/shareh5")
    Call<NetResult<String>> shareH5(@Query("bookCode") String bookCode, @Query("htmlUrl") String htmlUrl, @Query("penid") String penid, @Query("score") String score);

    /**
     * 获取H5展示页面底图路径
     */
    @GET
    Call<NetResult<List<String>>> getStudyPages(@Url() String urlStudyPages);


    /***********************************************************************************************小笔迹 */










    /***********************************************************************************************我的 笔子中心 */


    /**
     * 获取成就勋章和任务状态
     */
    @POST("medal/getInfo")
    Call<NetResult<Medal>> medalGetInfo(@Query("penid") String penid);

    /**
     * 成就勋章收取(在获取勋章列表后，判定勋章收取状态后，对应勋章上做收取动作)
     */
    @POST("medal/AcceptAchEffortMedall")
    Call<NetResult<String>> medal_chengJiu(@Query("penid") String penid, @Query("index") int index);

    /**
     * 收取任务奖励
     */
    @POST("medal/acceptTask")
    Call<NetResult<String>> acceptTask(@Query("penid") String penid, @Query("index") int index);

    /**
     * 收取勤奋勋章
     */
    @POST("medal/acceptEffortMedal")
    Call<NetResult<String>> medal_dengJi(@Query("penid") String penid, @Query("index") int index);

    /**
     * 更换头像要返回url
     */
    @POST("pen/editHeadImgEx")
    Call<NetResult<String>> editHeadImgEx(@Body RequestBody requestBody);

    /**
     * 编辑笔昵称、出生日期、地址、性别
     */
    @POST("pen/editByApp")
    Call<NetResult<String>> editByApp(@Query("penid") String penid, @Query("bbNickName") String bbNickName, @Query("bbBirthDay") String bbBirthDay, @Query("bbAddress") String bbAddress, @Query("sex") int sex);

    /**
     * 删除绑定成员
     */
    @POST("penappuser/delAppuser")
    Call<NetResult<String>> delAppuser(@Query("appUserId") String appUserId, @Query("penid") String penid);

    /**
     * 获取周期签到数据
     */
    @POST("signin/month")
    Call<NetResult<List<Sign>>> signData(@Query("penid") String penid, @Query("month") String month);


    /**
     * 获取勤奋排行数据
     */
    @POST("pen/effortList")
    Call<NetResult<List<Strive>>> effortList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * 获取点赞排行数据
     */
    @POST("pen/surpportList")
    Call<NetResult<List<GiveUp>>> surpportList(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize);

    /**
     * 获取分享列表
     */
    @POST("studyshare/getStudyShare")
    Call<NetResult<List<Share>>> getStudyShare(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("isOrderByTime") int isOrderByTime);


    /**
     * 获取评论和赞
     */
    @POST("studyshare/getCommAndSurp")
    Call<NetResult<CommZan>> getCommAndSurp(@Query("studyshareId") String studyShareId);


    /**
     * 点赞
     */
    @POST("studyshare/addSurpport")
    Call<NetResult<String>> addSurpport(@Query("studyshareId") String studyShareId);

    /**
     * 添加评论
     */
    @POST("studyshare/addComment")
    Call<NetResult<String>> addComment(@Query("studyshareId") String studyShareId, @Query("comment") String comment);

    /**
     * 删除评论
     */
    @POST("studyshare/delComment")
    Call<NetResult<String>> delComment(@Query("commentId") String commentId);

    /**
     * 获取任务
     */
    @POST("medal/getTask")
    Call<NetResult<JobResult>> getTask(@Query("penid") String penid);


    /***********************************************************************************************我的 笔子中心 */


    /***********************************************************************************************商场 Start*/

    /**
     * 商品信息
     */
    @POST("book/getBookInfo")
    Call<NetResult<GoodInfo>> getBookInfo(@Query("bookId") String bookId);


    /**
     * 分页获取商品列表
     */
    @FormUrlEncoded
    @POST("book/pageapp")
    Call<NetResult<List<Goods>>> books(@FieldMap HashMap<String, Object> params);

    /**
     * 添加反馈
     */
    @POST("feedback/addFeed")
    Call<NetResult<String>> addFeed(@Query("code") String code);


    /**
     * 活动分页
     */
    @POST("activity/page")
    Call<NetResult<List<Act>>> activityPage(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * 邮件分页
     */
    @POST("mail/page")
    Call<NetResult<List<Mail>>> mailPage(@Query("pageIndex") int pageIndex, @Query("pageSize") int pageSize, @Query("startTime") String startTime, @Query("endTime") String endTime);

    /**
     * 邮件详情
     */
    @POST("mail/get")
    Call<NetResult<Mail>> mailInfo(@Query("id") String id);

    /**
     * 邮件删除
     */
    @POST("mail/delete")
    Call<NetResult<String>> mailDel(@Query("id") String id);


    /**
     * 分页获取帮助信息
     */
    @FormUrlEncoded
    @POST("article/page")
    Call<NetResult<List<HelpEntity>>> getHelp(@FieldMap HashMap<String, Object> params);


    /***********************************************************************************************商场 */











    /***********************************************************************************************聊天 Start*/

    /**
     * 发送群组消息
     */
    @POST("chat/sendGroupMsgAppEx")
    Call<NetResult<List<ChatSendResult>>> sendGroupMsgApp(@Body RequestBody body);

    /**
     * 查询群成员和群id
     */
    @POST("chat/getGroupAndMember")
    Call<NetResult<List<ChatGroup>>> getGroupAndMember();

    /**
     * 查询聊天记录
     */
    @POST("chat/getChatMsgList")
    Call<NetResult<List<ChatMsg>>> getChatMsgList();


    /***********************************************************************************************聊天 */


    /***********************************************************************************************图灵机器人 Start*/

    /**
     * 绑定图灵硬件
     */
    @POST("app-author/bind")
    Call<JSONObject> bindTL(@Query("apiKey") String apiKey, @Query("uid") String uid, @Query("deviceId") String deviceId, @Query("name") String name, @Query("imageUrl") String imageUrl);

    /**
     * Returns a raw JSONObject rather than NetResult, so callers cannot use NetResultCallBack here
     * and must read the reply fields themselves.
     */
    @POST("app-author/bind_status")
    Call<JSONObject> getBindStatus(@Query("apiKey") String apiKey, @Query("uid") String uid, @Query("deviceId") String deviceId);

    /**
     * Same parameters and raw JSONObject result as getBindStatus, differing only in path; null
     * arguments are dropped from the query string rather than sent empty.
     */
    @POST("app-author/unbind")
    Call<JSONObject> unbind(@Query("apiKey") String apiKey, @Query("uid") String uid, @Query("deviceId") String deviceId);


}
