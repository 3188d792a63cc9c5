/*
 * Declares the app's server endpoints as a Retrofit interface, and the Api classes here, such as
 * CityListApi, get an implementation through Retrofit.create inside getObservable. Every method
 * except getGrantIp is a POST to a path relative to the Retrofit base URL. Each of those methods
 * takes a ready-built okhttp RequestBody and returns an RxJava Observable of
 * BaseResultEntity<String>, so callers own the request encoding and the reply payload stays a
 * String. Returning Observable works only if the Retrofit instance has an RxJava call adapter.
 * queryJiGouTeacherList and getTeacherList both post to organization/selectTeacher, so they send
 * the same request for the same body.
 */
package com.pelnevo.farmer.api;

import com.pelnevo.farmer.http.api.BaseResultEntity;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

import rx.Observable;

/**
 * description：定义所有接口，统一调用
 */
public interface HttpService {
    /**
     * 登录
     */
    @POST("user/login")
    Observable<BaseResultEntity<String>> login(@Body RequestBody body);

    /**
     * 微信登录
     */
    @POST("user/loginWeChat")
    Observable<BaseResultEntity<String>> loginWeChat(@Body RequestBody body);

    /**
     * 获取国家列表
     */
    @POST("user/selectCountry")
    Observable<BaseResultEntity<String>> getCountryList(@Body RequestBody body);

    /**
     *  发送邮箱验证码
     */
    @POST("user/emailVerification")
    Observable<BaseResultEntity<String>> sendEmailCode(@Body RequestBody body);

    /**
     * 发送手机验证码
     */
    @POST("user/phoneVerification")
    Observable<BaseResultEntity<String>> sendPhoneCode(@Body RequestBody body);

    /**
     * 获取城市列表
     */
    @POST("user/selectCity")
    Observable<BaseResultEntity<String>> getCityList(@Body RequestBody body);

    /**
     * 注册
     */
    @POST("user/register")
    Observable<BaseResultEntity<String>> register(@Body RequestBody body);


    /**
     * 微信注册
     */
    @POST("user/registerWeChat")
    Observable<BaseResultEntity<String>> registerWeChat(@Body RequestBody body);

    /**
     * 修改用户信息
     */
    @POST("user/updatelInformation")
    Observable<BaseResultEntity<String>> updateUserInfo(@Body RequestBody body);

    /**
     * 反馈
     */
    @POST("message/userFeedback")
    Observable<BaseResultEntity<String>> feedback(@Body RequestBody body);

    /**
     * 校验验证码
     */
    @POST("user/verification")
    Observable<BaseResultEntity<String>> checkCode(@Body RequestBody body);

    /**
     * 修改密码
     */
    @POST("user/modifyPassword")
    Observable<BaseResultEntity<String>> modifyPasswordOrPay(@Body RequestBody body);

    /**
     * 修改手机或邮箱
     */
    @POST("user/modifyPhoneOrEmail")
    Observable<BaseResultEntity<String>> modifyPhoneOrEmail(@Body RequestBody body);

    /**
     * 校验用户
     */
    @POST("user/checkUser")
    Observable<BaseResultEntity<String>> checkUserRepeat(@Body RequestBody body);

    /**
     * 重置密码
     */
    @POST("user/forgetPassword")
    Observable<BaseResultEntity<String>> forgetPassword(@Body RequestBody body);

    /**
     * 分享推荐书籍
     */
    @POST("organization/shareBook")
    Observable<BaseResultEntity<String>> sendRecommendMessage(@Body RequestBody body);

    /**
     * 单位内部推荐
     */
    @POST("organization/selectClassRecomBooks")
    Observable<BaseResultEntity<String>> innerClassRecommend(@Body RequestBody body);

    /**
     * 消息标记已读
     */
    @POST("message/markRead")
    Observable<BaseResultEntity<String>> messageRead(@Body RequestBody body);

    /**
     * 注销
     */
    @POST("user/destroy")
    Observable<BaseResultEntity<String>> clearUser(@Body RequestBody body);

    /**
     * 退出
     */
    @POST("user/addTimeOfLogin")
    Observable<BaseResultEntity<String>> logout(@Body RequestBody body);

    /**
     * 查看教师单位内信息
     */
    @POST("message/selectTeacherSendMessage")
    Observable<BaseResultEntity<String>> innerMessageList(@Body RequestBody body);

    /**
     * 查看信箱内容
     */
    @POST("message/receiveMessage")
    Observable<BaseResultEntity<String>> message(@Body RequestBody body);

    /**
     * 上传图片
     */
    @POST("user/uploadPictures")
    Observable<BaseResultEntity<String>> uploadPic(@Body RequestBody body);

    /**
     * 更新教师信息
     */
    @POST("organization/updateTeacher")
    Observable<BaseResultEntity<String>> updateTeacher(@Body RequestBody body);

    /**
     * 创建教师信息
     */
    @POST("organization/addTeacher")
    Observable<BaseResultEntity<String>> createTeacher(@Body RequestBody body);

    /**
     * 查询机构下教师列表
     */
    @POST("organization/selectTeacher")
    Observable<BaseResultEntity<String>> queryJiGouTeacherList(@Body RequestBody body);

    /**
     * 查询教师列表
     */
    @POST("organization/selectTeacher")
    Observable<BaseResultEntity<String>> getTeacherList(@Body RequestBody body);

    /**
     * 查询班级列表
     */
    @POST("organization/selectClass")
    Observable<BaseResultEntity<String>> getClassList(@Body RequestBody body);

    /**
     * 管理班级
     */
    @POST("organization/classInformation")
    Observable<BaseResultEntity<String>> modifyClass(@Body RequestBody body);

    /**
     * 查询班级学生
     */
    @POST("organization/selectStudents")
    Observable<BaseResultEntity<String>> queryClassStudentList(@Body RequestBody body);

    /**
     * 账号管理
     */
    @POST("organization/studentManagement")
    Observable<BaseResultEntity<String>> modifyClassStudent(@Body RequestBody body);

    /**
     * 判断用户隶属机构
     */
    @POST("organization/isLegalToPower")
    Observable<BaseResultEntity<String>> isLegalToPower(@Body RequestBody body);

    /**
     * 系统赠阅
     */
    @POST("organization/selectGrantBooks")
    Observable<BaseResultEntity<String>> grantRead(@Body RequestBody body);

    /**
     * 教师内部推荐
     */
    @POST("organization/selectshareBook")
    Observable<BaseResultEntity<String>> shareRead(@Body RequestBody body);

    /**
     * 赠阅展示
     */
    @POST("organization/selectOwendGrantBooks")
    Observable<BaseResultEntity<String>> selectOwendGrantBooks(@Body RequestBody body);

    /**
     * 赠阅取消
     */
    @POST("organization/removeGrantBooks")
    Observable<BaseResultEntity<String>> cancelGrantRead(@Body RequestBody body);

    /**
     * 阅读进度
     */
    @POST("organization/readingProgress")
    Observable<BaseResultEntity<String>> getReadingProgress(@Body RequestBody body);

    /**
     * 赠阅单位通知
     */
    @POST("organization/grantBooks")
    Observable<BaseResultEntity<String>> sendGrantMessage(@Body RequestBody body);

    /**
     * 设置阅读限制
     */
    @POST("user/updateCanView")
    Observable<BaseResultEntity<String>> updateCanView(@Body RequestBody body);

    /**
     * 发送私信
     */
    @POST("organization/message")
    Observable<BaseResultEntity<String>> sendInnerMessage(@Body RequestBody body);

    /**
     * 系列图书列表
     */
    @POST("books/books")
    Observable<BaseResultEntity<String>> specialList(@Body RequestBody body);

    /**
     * 书城信息
     */
    @POST("books/index")
    Observable<BaseResultEntity<String>> bookCityInfo(@Body RequestBody body);

    /**
     * 查询书籍分类
     */
    @POST("books/classify")
    Observable<BaseResultEntity<String>> allBookKinds(@Body RequestBody body);

    /**
     * 教育书籍信息
     */
    @POST("books/education")
    Observable<BaseResultEntity<String>> educationMoreList(@Body RequestBody body);

    /**
     * 教育书籍详情
     */
    @POST("books/educationDetail")
    Observable<BaseResultEntity<String>> educationDetail(@Body RequestBody body);

    /**
     * 书籍详情
     */
    @POST("books/bookDetails")
    Observable<BaseResultEntity<String>> bookDetails(@Body RequestBody body);

    /**
     * 书籍详情扫码
     */
    @POST("books/qrCode")
    Observable<BaseResultEntity<String>> bookDetailsByQrCode(@Body RequestBody body);

    /**
     * 书籍资源
     */
    @POST("books/bookRelatedResources")
    Observable<BaseResultEntity<String>> resourceList(@Body RequestBody body);

    /**
     * 书籍评分
     */
    @POST("score/addScore")
    Observable<BaseResultEntity<String>> addScore(@Body RequestBody body);

    /**
     * 将最近阅读记录保存
     */
    @POST("read/recordReadHistory")
    Observable<BaseResultEntity<String>> readRecord(@Body RequestBody body);

    /**
     * 分享阅读记录
     */
    @POST("read/shareReadHistory")
    Observable<BaseResultEntity<String>> shaiyishai(@Body RequestBody body);

    /**
     * 镁币汇率
     */
    @POST("user/selectCoinrate")
    Observable<BaseResultEntity<String>> selectCoinrate(@Body RequestBody body);

    /**
     * 获取镁币的虚拟币的交易记录
     */
    @POST("user/selectVirtualCurrencyRecord")
    Observable<BaseResultEntity<String>> queryVirtualRecord(@Body RequestBody body);

    /**
     * 积分记录查询
     */
    @POST("user/selectScoreRecord")
    Observable<BaseResultEntity<String>> queryIntegrationRecord(@Body RequestBody body);

    /**
     * 查询系列价格
     */
    @POST("books/seriesPrice")
    Observable<BaseResultEntity<String>> queryPriceList(@Body RequestBody body);

    /**
     * 显示评论
     */
    @POST("score/selectScore")
    Observable<BaseResultEntity<String>> commentList(@Body RequestBody body);

    /**
     * 显示用户信息
     */
    @POST("user/personalInformation")
    Observable<BaseResultEntity<String>> userInfo(@Body RequestBody body);

    /**
     * 书架增改删
     */
    @POST("bookshelf/bookShelfManagement")
    Observable<BaseResultEntity<String>> bookShelfManagement(@Body RequestBody body);

    /**
     * 获取书架列表
     */
    @POST("bookshelf/bookshelf")
    Observable<BaseResultEntity<String>> bookshelf(@Body RequestBody body);

    /**
     * 收藏列表
     */
    @POST("collection/collection")
    Observable<BaseResultEntity<String>> collectList(@Body RequestBody body);

    /**
     * 收藏管理
     */
    @POST("collection/collectionManagement")
    Observable<BaseResultEntity<String>> deletecollect(@Body RequestBody body);

    /**
     * 获取外网IP地址
     */
    @GET
    Call<String> getGrantIp(@Url String  url);

    /**
     * 增加好友
     */
    @POST("friends/addFriends")
    Observable<BaseResultEntity<String>> addfriend(@Body RequestBody body);

    /**
     * 删除好友
     */
    @POST("friends/deleteFriends")
    Observable<BaseResultEntity<String>> deletefriend(@Body RequestBody body);

    /**
     * 好友列表
     */
    @POST("friends/selectFriends")
    Observable<BaseResultEntity<String>> friendList(@Body RequestBody body);

    /**
     * 好友阅读详情
     */
    @POST("friends/friendReadHistory")
    Observable<BaseResultEntity<String>> friendDetail(@Body RequestBody body);

    /**
     * 好友动态
     */
    @POST("friends/friendsDynamic")
    Observable<BaseResultEntity<String>> friendTrends(@Body RequestBody body);

    /**
     * 分享给好友
     */
    @POST("friends/sharingWithFriends")
    Observable<BaseResultEntity<String>> sharingWithFriends(@Body RequestBody body);

    /**
     * 查看购物车购物车列表
     */
    @POST("shoppingcart/shoppingCart")
    Observable<BaseResultEntity<String>> lookShoppingCart(@Body RequestBody body);

    /**
     * 查询默认好友
     */
    @POST("friends/selectDefaultFriends")
    Observable<BaseResultEntity<String>> friendDefList(@Body RequestBody body);

    /**
     * 添加到购物车
     */
    @POST("shoppingcart/shoppingCartManagement")
    Observable<BaseResultEntity<String>> addShoppingCar(@Body RequestBody body);

    /**
     * 创建订单接口
     */
    @POST("order/addOrder")
    Observable<BaseResultEntity<String>> createOrder(@Body RequestBody body);

    /**
     * 查询支付状态
     */
    @POST("order/checkoutPayment")
    Observable<BaseResultEntity<String>> checkorder(@Body RequestBody body);

    /**
     * 修改订单接口
     */
    @POST("order/updateOrderStatus")
    Observable<BaseResultEntity<String>> updateOrder(@Body RequestBody body);

    /**
     * 查询订单
     */
    @POST("order/queryOrders")
    Observable<BaseResultEntity<String>> orderList(@Body RequestBody body);

    /**
     * 订单状态
     */
    @POST("order/orderPayStatus")
    Observable<BaseResultEntity<String>> queryOrderStatus(@Body RequestBody body);

    /**
     * 每日任务进度查询
     */
    @POST("task/queryTaskStatus")
    Observable<BaseResultEntity<String>> everyDayTask(@Body RequestBody body);

    /**
     * 查询满减卡券接口
     */
    @POST("cardCouponsInfo/getUserFullminusCard")
    Observable<BaseResultEntity<String>> getUserFullminusCard(@Body RequestBody body);

    /**
     * 领取满减卡券活动接口
     */
    @POST("cardCouponsInfo/receiveFullCouponActivities")
    Observable<BaseResultEntity<String>> receiveFullCouponActivities(@Body RequestBody body);

    /**
     * 领取任务奖励
     */
    @POST("task/receiveRewards")
    Observable<BaseResultEntity<String>> getTaskReward(@Body RequestBody body);

    /**
     * 满减卡券活动
     */
    @POST("cardCouponsInfo/fullCouponActivities")
    Observable<BaseResultEntity<String>> fullCouponActivities(@Body RequestBody body);
    /**
     * Posts to cardCouponsInfo/selectFullCouponBooks. The path has no leading slash, so Retrofit
     * appends it to the base URL's own path rather than to the host root. Retrofit rejects a base
     * URL that does not end in a slash, which keeps that join well formed. The result arrives the
     * same way as for every other POST here: an Observable carrying BaseResultEntity<String>.
     */
    @POST("cardCouponsInfo/selectFullCouponBooks")
    Observable<BaseResultEntity<String>> selectFullCouponBooks(@Body RequestBody body);

    @POST("cardCouponsInfo/selectReadCouponsOwenBooks")
    Observable<BaseResultEntity<String>> selectReadCouponsOwenBooks(@Body RequestBody body);

    @POST("cardCouponsInfo/verifyCart")
    Observable<BaseResultEntity<String>> verifyCart(@Body RequestBody body);

}
