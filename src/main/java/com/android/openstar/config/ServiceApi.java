package com.android.openstar.config;

import com.android.openstar.model.AlbumInfo;
import com.android.openstar.model.AlibumItemBean;
import com.android.openstar.model.ApllyFiveStarBean;
import com.android.openstar.model.BaseBean;
import com.android.openstar.model.ChamberAlbumBean;
import com.android.openstar.model.ChamberBiography;
import com.android.openstar.model.ChamberInfo;
import com.android.openstar.model.ChamberMessagesBean;
import com.android.openstar.model.ChamberPhotoBean;
import com.android.openstar.model.ChapterInfo;
import com.android.openstar.model.ChatItem;
import com.android.openstar.model.ChatMessage;
import com.android.openstar.model.CircleBean;
import com.android.openstar.model.CommentInfo;
import com.android.openstar.model.ConsanguinityInfo;
import com.android.openstar.model.DiaryInfo;
import com.android.openstar.model.DiaryMonthInfo;
import com.android.openstar.model.ExperienceBean;
import com.android.openstar.model.ExperienceInfo;
import com.android.openstar.model.ExtendsMessageInfo;
import com.android.openstar.model.FamilyInfo;
import com.android.openstar.model.FamilyList;
import com.android.openstar.model.FeedBackBean;
import com.android.openstar.model.GenealogyDetail;
import com.android.openstar.model.IntimacyInfo;
import com.android.openstar.model.ListInfo;
import com.android.openstar.model.MemberAccountInfo;
import com.android.openstar.model.MessageCountInfo;
import com.android.openstar.model.MessageList;
import com.android.openstar.model.PayInfo;
import com.android.openstar.model.QRBean;
import com.android.openstar.model.SearchOrderBean;
import com.android.openstar.model.SearchStarBean;
import com.android.openstar.model.SearchUnMessageCountBean;
import com.android.openstar.model.SearchUnReadContentBean;
import com.android.openstar.model.SearchVersionBean;
import com.android.openstar.model.ServiceResult;
import com.android.openstar.model.ServiceStringResult;
import com.android.openstar.model.SpaceBean;
import com.android.openstar.model.StarInfo;
import com.android.openstar.model.SubscribeInfo;
import com.android.openstar.model.TagInfo;
import com.android.openstar.model.TeamBean;
import com.android.openstar.model.TeamUser;
import com.android.openstar.model.TokenInfo;
import com.android.openstar.model.TransferEditorBean;
import com.android.openstar.model.UploadInfo;
import com.android.openstar.model.UserData;
import com.android.openstar.model.UserInfo;
import com.android.openstar.model.VersionInfo;
import com.android.openstar.model.VideoInfo;
import com.android.openstar.model.WithdrawInfo;
import com.android.openstar.widget.familytree.FamilyBean;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 服务接口API
 */

public interface ServiceApi {
    String BASE_HOST = "https://app.openstar.example/index.php/api/";

    //用户协议
    String HTML_USER_AGREEMENT = BASE_HOST + "User_Agreement/index";
    //隐私政策
    String HTML_USER_POLICY = BASE_HOST + "user_agreement/getPolicy";
    //用户上传
    String URL_UPLOAD = BASE_HOST + "upload/upload";
    //家族地图
    String URL_MAP = "https://app.openstar.example/index.php?s=/api/member/familyMovingMap&token=%s";
    //邀请页面
    String SHARE_PAGE = "https://app.openstar.example/index.php?s=/api/member/kxShareH5&member_id=%s";
    //家族图
    String URL_FAMILY = "https://app.openstar.example/index.php/api/member/treePaint?token=%s&member_id=%s";

    /**
     * 登陆
     *
     * @param account
     * @param password
     * @return
     */
    @FormUrlEncoded
    @POST("member/login")
    Observable<ServiceResult<UserData<UserInfo>>> dologin(@Field("account") String account, @Field("password") String password);

    /**
     * 重置密码
     *
     * @param mobile
     * @param password
     * @param code
     * @return
     */
    @FormUrlEncoded
    @POST("member/resetPwd")
    Observable<ServiceResult> resetPwd(@Field("mobile") String mobile, @Field("newpassword") String password, @Field("valid") String code);

    /**
     * 修改密码
     *
     * @param token
     * @param oldpassword
     * @param newpassword
     * @return
     */
    @FormUrlEncoded
    @POST("member/changePassword")
    Observable<ServiceResult> changePassword(@Field("token") String token, @Field("oldPassword") String oldpassword, @Field("newPassword") String newpassword);

    /**
     * 注册
     *
     * @param mobile
     * @param password
     * @param code
     * @param valid
     * @return
     */
    @FormUrlEncoded
    @POST("member/register")
    Observable<ServiceResult<UserData<UserInfo>>> doRegister(@Field("mobile") String mobile, @Field("password") String password, @Field("code") String code, @Field("valid") String valid);

    /**
     * 获取验证码
     *
     * @param mobile
     * @param event
     * @return
     */
    @FormUrlEncoded
    @POST("sms/send")
    Observable<ServiceResult> getCertifiedCode(@Field("mobile") String mobile, @Field("event") String event);

    /**
     * 认证
     *
     * @param token
     * @param idCardName
     * @param idCard
     * @param imgCardUrl1
     * @param imgCardUrl2
     * @return
     */
    @FormUrlEncoded
    @POST("member/memberAuth")
    Observable<ServiceResult> doAuthenticate(@Field("token") String token, @Field("id_card_name") String idCardName, @Field("idcard") String idCard, @Field("idcard_front") String imgCardUrl1, @Field("idcard_back") String imgCardUrl2);

    /**
     * check token
     *
     * @param token token 值
     * @return
     */
    @FormUrlEncoded
    @POST("member/checkToken")
    Observable<ServiceResult<TokenInfo>> doCheckToken(@Field("token") String token);

    /**
     * 获取用户信息
     *
     * @param token token 值
     * @return
     */
    @FormUrlEncoded
    @POST("member/getInfo")
    Observable<ServiceResult<UserInfo>> getUserInfo(@Field("token") String token, @Field("get_count") int getCount);

    /**
     * 根据id获取用户信息
     *
     * @param token token 值
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("member/getInfoById")
    Observable<ServiceResult<UserInfo>> getUserInfo(@Field("token") String token, @Field("id") String id);

    /**
     * 修改用户信息
     *
     * @param token     token 值
     * @param avatar    头像
     * @param realName  真实姓名
     * @param nickName  昵称
     * @param sex       性别
     * @param birthday  生日
     * @param job       职业
     * @param integer   兴趣
     * @param address   地址
     * @param signature 个性签名
     * @param abstractx 简介
     * @return
     */
    @FormUrlEncoded
    @POST("member/changeInfo")
    Observable<ServiceResult> doChangeUserInfo(@Field("token") String token,
                                               @Field("avatar") String avatar,
                                               @Field("realname") String realName,
                                               @Field("nickname") String nickName,
                                               @Field("sex") String sex,
                                               @Field("birthday") String birthday,
                                               @Field("job") String job,
                                               @Field("interest") String integer,
                                               @Field("address") String address,
                                               @Field("province") String pro,
                                               @Field("city") String city,
                                               @Field("area") String area,
                                               @Field("tags") String tags,
                                               @Field("signature") String signature,
                                               @Field("abstractx") String abstractx);

    /**
     * 上传文件
     *
     * @param body
     * @return
     */
    @POST("upload/upload")
    Observable<ServiceResult<UploadInfo>> doUpload(@Body MultipartBody body);

    /**
     * 获取好友信息(搜索好友)
     *
     * @param token
     * @param keyword
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchMember")
    Observable<ServiceResult<List<UserInfo>>> doSearchMember(@Field("token") String token,
                                                             @Field("key") String keyword);


    @FormUrlEncoded
    @POST("member/genQRcode")
    Call<QRBean> genQRcode(@Field("token") String token);

    /**
     * 获取家族成员信息
     *
     * @param token  token 值
     * @param member_id member_id 值
     * @return
     */
    @FormUrlEncoded
    @POST("member/getMemberTreeInfo")
    Observable<ServiceResult<FamilyList>> getFamilyInfo(@Field("token") String token, @Field("member_id") String member_id);

    /**
     * 大树参数
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("member/getTree")
    Observable<ServiceResult<List<FamilyBean>>> getFamilyTree(@Field("token") String token);

    /**
     * 邀请参数
     *
     * @return
     */
    @GET("member/kxGeneralize")
    Observable<ServiceResult<HashMap<String, String>>> getGeneralizeUrl();

    /**
     * 设置支付密码
     *
     * @param token    token 值
     * @param newpwd   新密码
     * @param validate 验证码
     * @return
     */
    @FormUrlEncoded
    @POST("member/setPaymentPassword")
    Observable<ServiceResult> setPaymentPassword(@Field("token") String token, @Field("password") String newpwd, @Field("code") String validate);

    /**
     * 验证支付密码
     *
     * @param token    token 值
     * @param password 支付密码
     * @return
     */
    @FormUrlEncoded
    @POST("member/verifyPaymentPassword")
    Observable<ServiceResult> verifyPaymentPassword(@Field("token") String token, @Field("password") String password);



    /**
     * 修改用户手机号
     *
     * @param token
     * @param mobile
     * @param validate
     * @return
     */
    @FormUrlEncoded
    @POST("member/changeMobile")
    Observable<ServiceResult> changeMobile(@Field("token") String token, @Field("mobile") String mobile, @Field("valid") String validate);

    /**
     * 修改用户基础信息
     * @param real_name
     * @param birthTime
     * @param born_place_pro
     * @param born_place_city
     * @param born_place_area
     * @param sex
     * @param address_pro
     * @param address_city
     * @param address_area
     * @param hour_type
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("member/changeBasicInfo")
    Observable<ServiceResult> changeBasicInfo(@Field("realname") String real_name,
                                         @Field("birthday") String birthTime,
                                         @Field("province") String born_place_pro,
                                         @Field("city") String born_place_city,
                                         @Field("area") String born_place_area,
                                         @Field("sex") int sex,
                                         @Field("now_province") String address_pro,
                                         @Field("now_city") String address_city,
                                         @Field("now_area") String address_area,
                                         @Field("birthtime") int hour_type,
                                         @Field("token") String token);
    /**
     * 保存支付宝账户信息
     *
     * @param token
     * @param alipayName
     * @param alipayAccount
     * @return
     */
    @FormUrlEncoded
    @POST("member/saveAccountInfo")
    Observable<ServiceResult> doSaveAccountInfo(@Field("token") String token, @Field("alipay_name") String alipayName, @Field("alipay_account") String alipayAccount);

    /**
     * 账户信息
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("member/getMemberAccountInfo")
    Observable<ServiceResult<MemberAccountInfo.DataBean>> getAccountInfo(@Field("token") String token);

    /**
     * 获取关注列表
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("subscribe/searchSubscribe")
    Observable<ServiceResult<List<SubscribeInfo>>> getSubscribeList(@Field("token") String token);

    /**
     * 搜索(家族,营业)家族
     *
     * @param token
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchTeam")
    Observable<ServiceResult<List<TeamBean.DataBean>>> getTeamList(@Field("token") String token, @Field("id") String id);

    /**
     * 余额信息
     *
     * @param token
     * @param day
     * @param index
     * @param row
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchRecord")
    Observable<ServiceResult<ListInfo<WithdrawInfo>>> searchRecord(@Field("token") String token,
                                                                   @Field("year") String day,
                                                                   @Field("page") int index,
                                                                   @Field("row") int row);

    /**
     * 赠送
     *
     * @param token
     * @param code
     * @param amount
     * @param pwd
     * @return
     */
    @FormUrlEncoded
    @POST("Withdraw/giving")
    Observable<ServiceResult> doGiving(@Field("token") String token,
                                       @Field("giving_member_code") String code,
                                       @Field("amount") String amount,
                                       @Field("note") String pwd);

    /**
     * 现金提现
     *
     * @param token
     * @param amount
     * @param pwd
     * @return
     */
    @FormUrlEncoded
    @POST("Withdraw/reduce")
    Observable<ServiceResult> doWithdraw(@Field("token") String token,
                                         @Field("amount") String amount,
                                         @Field("note") String pwd);

    /**
     * 获取标签
     *
     * @param token
     * @param typ   类型
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchDict")
    Observable<ServiceResult<List<TagInfo>>> searchDict(@Field("token") String token,
                                                        @Field("type") String typ);

    /**
     * 添加标签
     *
     * @param token
     * @param typ
     * @param tagName
     * @return
     */
    @FormUrlEncoded
    @POST("member/addDict")
    Observable<ServiceResult> doAddTag(@Field("token") String token,
                                       @Field("type") String typ,
                                       @Field("value") String tagName);

    /**
     * 修改标签信息
     *
     * @param token
     * @param typ
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateTag(@Field("token") String token,
                                          @Field("member_id") String mId,
                                          @Field("tags") String typ);

    /**
     * 地区
     *
     * @param token
     * @param address
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateAddress(@Field("token") String token,
                                              @Field("member_id") String mId,
                                              @Field("province") String address,
                                              @Field("city") String address_city,
                                              @Field("area") String address_area,
                                              @Field("address") String address_address);

    /**
     * 出生时间
     *
     * @param token
     * @param d
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateBirthTime(@Field("token") String token,
                                                @Field("member_id") String mId,
                                                @Field("birthtime") int d);

    /**
     * 生日
     *
     * @param token
     * @param d
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateBirthday(@Field("token") String token,
                                               @Field("member_id") String mId,
                                               @Field("birthday") String d);

    /**
     * 头像
     *
     * @param token
     * @param url
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateAvatar(@Field("token") String token,
                                             @Field("member_id") String mId,
                                             @Field("avatar") String url);

    /**
     * 修改昵称
     *
     * @param token
     * @param nickname
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateNickname(@Field("token") String token,
                                               @Field("member_id") String mId,
                                               @Field("nickname") String nickname);

    /**
     * 修改信息(sex)
     *
     * @param token
     * @param sex
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateSex(@Field("token") String token,
                                          @Field("member_id") String mId,
                                          @Field("sex") String sex);

    /**
     * 修改信息(realname)
     *
     * @param token
     * @param realname
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateRealname(@Field("token") String token,
                                               @Field("member_id") String mId,
                                               @Field("realname") String realname);


    /**
     * 修改信息(call)
     *
     * @param token
     * @param call
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateCall(@Field("token") String token,
                                           @Field("member_id") String mId,
                                           @Field("call") String call);

    /**
     * 修改信息(job)
     *
     * @param token
     * @param job
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateJob(@Field("token") String token,
                                          @Field("member_id") String mId,
                                          @Field("job") String job);

    /**
     * 修改信息(live)
     *
     * @param token
     * @param live
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateLive(@Field("token") String token,
                                           @Field("member_id") String mId,
                                           @Field("live") String live);

    /**
     * 修改信息(interest)
     *
     * @param token
     * @param interest
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateInterest(@Field("token") String token,
                                               @Field("member_id") String mId,
                                               @Field("interest") String interest);

    /**
     * 修改信息(signature)
     *
     * @param token
     * @param signature
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateSignature(@Field("token") String token,
                                                @Field("member_id") String mId,
                                                @Field("signature") String signature);

    /**
     * 修改信息(deathtime)
     *
     * @param token
     * @param deathtime
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateDeathtime(@Field("token") String token,
                                                @Field("member_id") String mId,
                                                @Field("deathtime") String deathtime);

    /**
     * 修改信息(bury_address)
     *
     * @param token
     * @param bury_address
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateBuryAddress(@Field("token") String token,
                                                  @Field("member_id") String mId,
                                                  @Field("bury_address") String bury_address);

    /**
     * 修改信息(detail_address)
     *
     * @param token
     * @param detail_address
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateDetailAddress(@Field("token") String token,
                                                    @Field("member_id") String mId,
                                                    @Field("detail_address") String detail_address);

    /**
     * 修改信息(weixin)
     *
     * @param token
     * @param weixin
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateWeixin(@Field("token") String token,
                                             @Field("member_id") String mId,
                                             @Field("weixin") String weixin);

    /**
     * 修改信息(abstractx)
     *
     * @param token
     * @param abstractx
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateAbstractx(@Field("token") String token,
                                                @Field("member_id") String mId,
                                                @Field("abstractx") String abstractx);


    /**
     * 修改信息(rank)
     *
     * @param token
     * @param rank
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateRank(@Field("token") String token,
                                           @Field("member_id") String mId,
                                           @Field("rank") int rank);

    /**
     *修改信息(now_province now_city now_area)
     * @param token
     * @param now_province
     * @param now_city
     * @param now_area
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelativeField")
    Observable<ServiceResult> doUpdateLiveAddress(@Field("token") String token,
                                                  @Field("member_id") String mId,
                                                  @Field("now_province") String now_province,
                                                  @Field("now_city") String now_city,
                                                  @Field("now_area") String now_area);

    /**
     * 删除亲属信息
     *
     * @param token
     * @param memberId
     * @return
     */
    @FormUrlEncoded
    @POST("member/deleteRelative")
    Observable<ServiceResult> doDeleteFamily(@Field("token") String token,
                                             @Field("member_id") String memberId);

    /**
     * 移动对方
     *
     * @param token
     * @param transfer
     * @param memberId
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateTransfer")
    Observable<ServiceResult> doUpdateTransfer(@Field("token") String token,
                                               @Field("member_id") String memberId,
                                               @Field("transfer") String transfer);

    /**
     * 通过手机号更新转让
     *
     * @param token
     * @param memberId
     * @param mobile
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateTransferByMobile")
    Observable<ServiceResult> updateTransferPasswordByMobile(@Field("token") String token,
                                                             @Field("member_id") String memberId,
                                                             @Field("mobile") String mobile);

    /**
         * 版本查询
         *
         * @param token  token 值
         * @param type  类型
         * @return
         */
        @FormUrlEncoded
        @POST("version/searchVersion")
        Observable<SearchVersionBean> searchVersion(@Field("token") String token,
                                                    @Field("type") String type);

    /**
     * 最新版本
     *
     * @param token
     * @param type
     * @return
     */
    @FormUrlEncoded
    @POST("Version/latestVersion")
    Observable<ServiceResult<VersionInfo>> getVersionInfo(@Field("token") String token,
                                                          @Field("type") String type);


        /**
     * 消息通知
     *
     * @param token
     * @param index
     * @param row
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchMessage")
    Observable<ServiceResult<ListInfo<ExtendsMessageInfo>>> getExtendsMessageList(@Field("token") String token,
                                                                                  @Field("page") int index,
                                                                                  @Field("row") int row);

    /**
     * 消息通知未读
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("member/getUnReadSystemMessageNum")
    Observable<ServiceResult<Integer>> getUnReadSystemMessageNum(@Field("token") String token);

    /**
     * 已读消息
     *
     * @param token
     * @param index
     * @param rows
     * @return
     */
    @FormUrlEncoded
    @POST("member/readMessage")
    Observable<ServiceResult> readMessage(@Field("token") String token,
                                          @Field("page") int index,
                                          @Field("row") int rows);

    /**
     * 删除消息通知
     *
     * @param token
     * @param messageIds
     * @return
     */
    @FormUrlEncoded
    @POST("member/deleteMessage")
    Observable<ServiceResult> deleteMessage(@Field("token") String token,
                                            @Field("messageIds") String messageIds);

    /**
     * 消息通知认家族
     *
     * @param token
     * @param messageId
     * @return
     */
    @FormUrlEncoded
    @POST("member/passAddMember")
    Observable<ServiceResult> passAddMember(@Field("token") String token,
                                            @Field("message_id") String messageId);

    /**
     * 消息通知拒绝别家族
     *
     * @param token
     * @param messageId
     * @return
     */
    @FormUrlEncoded
    @POST("member/rejectAddMember")
    Observable<ServiceResult> rejectAddMember(@Field("token") String token,
                                              @Field("message_id") String messageId);

    /**
     * 转让所有者
     *
     * @param token
     * @param memberId
     * @param ownerCode
     * @param ownerName
     * @return
     */
    @FormUrlEncoded
    @POST("member/transferOwner")
    Observable<ServiceResult> transferOwner(@Field("token") String token,
                                            @Field("member_id") String memberId,
                                            @Field("ownerCode") String ownerCode,
                                            @Field("ownerName") String ownerName);

    /**
     * 消息通知继承
     *
     * @param token
     * @param messageId
     * @return
     */
    @FormUrlEncoded
    @POST("member/passInheritMember")
    Observable<ServiceResult> passInheritMember(@Field("token") String token,
                                                @Field("message_id") String messageId);

    /**
     * 消息通知拒绝继承
     *
     * @param token
     * @param messageId
     * @return
     */
    @FormUrlEncoded
    @POST("member/rejectInheritMember")
    Observable<ServiceResult> rejectInheritMember(@Field("token") String token,
                                                  @Field("message_id") String messageId);


    /**
     * 查找会员
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("member/findByCode")
    Observable<ServiceResult<FamilyInfo>> findMemberByCode(@Field("token") String token,
                                                           @Field("code") String memberId);

    /**
     * 获取星球
     *
     * @param token
     */
    @FormUrlEncoded
    @POST("member/searchStar2")
    Observable<ServiceResult<List<SearchStarBean.DataBean>>> getProductList(@Field("token") String token);

    /**
     * 附近的人
     *
     * @param token
     */
    @FormUrlEncoded
    @POST("member/searchNearby")
    Observable<ServiceResult<List<FamilyInfo>>> getNearMember(@Field("token") String token,
                                                              @Field("latitude") double latitude,
                                                              @Field("longitude") double longitude);

    /**
     * 问题反馈
     * @param content
     * @return
     */
    @FormUrlEncoded
    @POST("feedback/create")
    Call<FeedBackBean> feedBack(@Field("content") String content,
                                @Field("images") String images,
                                @Field("token") String token);


    /**
     * 星球详情
     *
     * @param token
     */
    @FormUrlEncoded
    @POST("member/star")
    Observable<ServiceResult<StarInfo>> getStarInfo(@Field("token") String token,
                                                    @Field("id") String id);
    /**
     * 支付宝下单
     *
     * @param token
     * @param payment
     * @param star_id
     * @param member_code
     * @return
     */
    @FormUrlEncoded
    @POST("member/createOrder")
    Observable<ServiceStringResult> getAlipayOrderInfo(@Field("token") String token,
                                                       @Field("payment") String payment,
                                                       @Field("star_id") String star_id,
                                                       @Field("member_code") String member_code);

    /**
     * 微信下单
     *
     * @param token
     * @param payment
     * @param star_id
     * @param member_code
     * @return
     */
    @FormUrlEncoded
    @POST("member/createOrder")
    Observable<ServiceResult<PayInfo>> getWechatOrderInfo(@Field("token") String token,
                                                          @Field("payment") String payment,
                                                          @Field("star_id") String star_id,
                                                          @Field("member_code") String member_code);


    /**
     * 搜索团队
     *
     * @param token  token 值
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchTeamV2")
    Call<TeamBean> searchTeamV2(@Field("token") String token,
                                @Field("id") String id);

    /**
     * 搜索团队
     *
     * @param token  token 值
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchTeam")
    Call<TeamBean> searchTeam(@Field("token") String token,
                              @Field("id") String id);

    /**
     * 搜索团队
     *
     * @param token  token 值
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchTeamV3")
    Call<ResponseBody> searchTeamV3(@Field("token") String token,
                              @Field("id") String id);



    /**
     * 会员账号信息
     *
     * @param token  token 值
     * @return
     */
    @FormUrlEncoded
    @POST("member/getMemberAccountInfo")
    Call<MemberAccountInfo> getMemberAccountInfo(@Field("token") String token);

    /**
     * 扫码查询
     *
     * @param token  token 值
     * @param kxcode  kxcode
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchMemberByCode")
    Observable<ServiceResult<FamilyInfo>> searchMemberByCode(@Field("token") String token,
                                                             @Field("kxcode") String kxcode);

    /**
     * 创建亲属
     * @param token
     * @param sex
     * @param member_id
     * @param surname
     * @param name
     * @param realname
     * @param relative
     * @param job
     * @param live
     * @param birthday
     * @param avatar
     * @param spouseId
     * @param province
     * @param city
     * @param area
     * @param detailAddress
     * @param divoced
     * @param deathtime
     * @param buryAddress
     * @param orgnialId
     * @param rank
     * @return
     */
    @FormUrlEncoded
    @POST("member/createRelative")
    Observable<ServiceResult<FamilyBean>> createRelative(@Field("token") String token,
                                         @Field("relative") String relative,
                                         @Field("member_id") String member_id,
                                         @Field("surname") String surname,
                                         @Field("name") String name,
                                         @Field("realname") String realname,
                                         @Field("sex") String sex,
                                         @Field("job") String job,
                                         @Field("live") String live,
                                         @Field("birthday") String birthday,
                                         @Field("avatar") String avatar,
                                         @Field("spouseId") String spouseId,
                                         @Field("province") String province,
                                         @Field("city") String city,
                                         @Field("area") String area,
                                         @Field("detail_address") String detailAddress,
                                         @Field("divoced") String divoced,
                                         @Field("deathtime") String deathtime,
                                         @Field("bury_address") String buryAddress,
                                         @Field("orgnial_id") String orgnialId,
                                         @Field("rank") int rank);

    /**
     * 更新亲属
     * @param token
     * @param sex
     * @param member_id
     * @param surname
     * @param name
     * @param realname
     * @param call
     * @param job
     * @param live
     * @param province
     * @param city
     * @param area
     * @param avatar
     * @param deathtime
     * @param buryAddress
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelative")
    Observable<ServiceResult> updateRelativeOthers(@Field("token") String token,
                                         @Field("member_id") String member_id,
                                         @Field("surname") String surname,
                                         @Field("name") String name,
                                         @Field("realname") String realname,
                                         @Field("job") String job,
                                         @Field("province") String province,
                                         @Field("city") String city,
                                         @Field("area") String area,
                                         @Field("call") String call,
                                         @Field("sex") String sex,
                                         @Field("avatar") String avatar,
                                         @Field("live") String live,
                                         @Field("deathtime") String deathtime,
                                         @Field("bury_address") String buryAddress);
    /**
     * 更新亲属spouse
     * @param token
     * @param sex
     * @param member_id
     * @param spouse_id
     * @param surname
     * @param name
     * @param realname
     * @param call
     * @param job
     * @param live
     * @param province
     * @param city
     * @param area
     * @param divoced
     * @param avatar
     * @param deathtime
     * @param buryAddress
     * @return
     */
    @FormUrlEncoded
    @POST("member/updateRelative")
    Observable<ServiceResult> updateRelativeSpouse(@Field("token") String token,
                                                   @Field("member_id") String member_id,
                                                   @Field("spouse_id") String spouse_id,
                                                   @Field("surname") String surname,
                                                   @Field("name") String name,
                                                   @Field("realname") String realname,
                                                   @Field("job") String job,
                                                   @Field("province") String province,
                                                   @Field("city") String city,
                                                   @Field("area") String area,
                                                   @Field("call") String call,
                                                   @Field("sex") String sex,
                                                   @Field("divoced") String divoced,
                                                   @Field("avatar") String avatar,
                                                   @Field("live") String live,
                                                   @Field("deathtime") String deathtime,
                                                   @Field("bury_address") String buryAddress);

    /**
     * 足迹列表
     *
     * @param token  token 值
     * @param page
     * @param row
     * @param year
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("experience/searchExperience")
    Call<ExperienceBean> loadData(@Field("token") String token,
                                  @Field("page") int page,
                                  @Field("row") int row,
                                  @Field("year") String year,
                                  @Field("member_id") String member_id);

    /**
     * 足迹列表
     *
     * @param token
     * @param member_id
     * @param page
     * @param row
     * @param year
     * @return
     */
    @FormUrlEncoded
    @POST("experience/searchExperience")
    Observable<ServiceResult<ListInfo<ExperienceInfo>>> getExperienceList(@Field("token") String token,
                                                                          @Field("member_id") String member_id,
                                                                          @Field("page") String page,
                                                                          @Field("row") String row,
                                                                          @Field("year") String year);

    /**
     * 加载关注的足迹
     *
     * @param token  token 值
     * @param page
     * @param row
     * @return
     */
    @FormUrlEncoded
    @POST("experience/searchSubExperience")
    Call<CircleBean> loadCircleData(@Field("token") String token,
                                    @Field("page") int page,
                                    @Field("row") int row);

    /**
     * 加载公开足迹
     *
     * @param token  token 值
     * @param page
     * @param row
     * @return
     */
    @FormUrlEncoded
    @POST("experience/getPublicExperience")
    Call<CircleBean> getPublicExperience(@Field("token") String token,
                                         @Field("page") int page,
                                         @Field("row") int row);



    /**
     * 创建足迹
     *
     * @param token
     * @param memberId
     * @param content
     * @param imgUrl
     * @param address
     * @param lat
     * @param lng
     * @return
     */
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("experience/createExperience")
    Observable<ServiceResult> createExperience(@Field("token") String token,
                                               @Field("member_id") String memberId,
                                               @Field("content") String content,
                                               @Field("photos") String imgUrl,
                                               @Field("address") String address,
                                               @Field("lat") String lat,
                                               @Field("lnt") String lng);
    @FormUrlEncoded
    @Headers("Content-Type:application/x-www-form-urlencoded")
    @POST("experience/createExperienceV2")
    Observable<ServiceResult> createExperienceV2(@Field("token") String token,
                                               @Field("member_id") String memberId,
                                               @Field("content") String content,
                                               @Field("photos") String imgUrl,
                                               @Field("address") String address,
                                               @Field("lat") String lat,
                                               @Field("lnt") String lng);

    /**
     * 点赞
     *
     * @param token      token 值
     * @param objectId
     * @return
     */
    @FormUrlEncoded
    @POST("experience/createThumb")
    Call<BaseBean> createThumb(@Field("token") String token,
                               @Field("experience_id") String objectId);

    /**
     *  取消点赞
     * @param token
     * @param object_id
     * @return
     */
    @FormUrlEncoded
    @POST("experience/deleteThumb")
    Call<BaseBean> deleteThumb(@Field("token") String token,
                               @Field("experience_id") String object_id);

    /**
     *  创建评论
     * @param token
     * @param object_id
     * @param comment
     * @param comment_id
     * @return
     */
    @FormUrlEncoded
    @POST("experience/createComment")
    Call<ServiceResult<CommentInfo>> createComment(@Field("token") String token,
                                                   @Field("experience_id") String object_id,
                                                   @Field("content") String comment,
                                                   @Field("comment_id") String comment_id);
    /**
     * 未读消息记录
     * @param token
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("experience/searchUnReadContent")
    Call<SearchUnReadContentBean> searchUnReadContent(@Field("token") String token,
                                                      @Field("member_id") String member_id);

    /**
     * 未读消息数目
     * @param token
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("experience/searchUnReadCount")
    Observable<ServiceResult<MessageCountInfo>> getMessageUnReadCount(@Field("token") String token,
                                                                      @Field("member_id") String member_id);

    /**
     *  清除消息记录
     * @param token
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("experience/cleanUnRead")
    Observable<ServiceResult> cleanUnRead(@Field("token") String token,
                                          @Field("member_id") String member_id);

    /**
     * 订单查询
     * @param token 参数
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchOrder")
    Call<SearchOrderBean> searchOrder(@Field("token") String token);

    /**
     * 未读消息数目
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchUnMessageCount")
    Call<SearchUnMessageCountBean> searchUnMessageCount(@Field("token") String token);

    /**
     * 关注提醒数目
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("experience/searchSubscribeCount")
    Call<SearchUnMessageCountBean> searchSubscribeCount(@Field("token") String token);

    /**
     * 评论
     * @param token
     * @param objectId
     * @param type
     * @return
     */

    @FormUrlEncoded
    @POST("chamber/getMessages")
    Call<ChamberMessagesBean> getMessages(@Field("token") String token,
                                     @Field("object_id") String objectId,
                                     @Field("type") String type);

    /**
     * 留言列表
     * @param token
     * @param objectId
     * @param type
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/getMessages")
    Observable<ServiceResult<ListInfo<MessageList>>> getMessageList(@Field("token") String token,
                                                                    @Field("object_id") String objectId,
                                                                    @Field("type") String type);

    /**
     * 创建留言
     *
     * @param token      token 值
     * @param object_id
     * @param content
     * @param type
     * @param member_id
     * @return
     */

    @FormUrlEncoded
    @POST("chamber/createMessages")
    Observable<ServiceResult> createMessages(@Field("token") String token,
                                             @Field("object_id") String object_id,
                                             @Field("content") String content,
                                             @Field("type") String type, @Field("member_id") String member_id);

    /**
     * 删除足迹
     *
     * @param token     token 值
     * @param ids
     * @return
     */

    @FormUrlEncoded
    @POST("experience/deleteExperience")
    Observable<ServiceResult> doDeleteExperience(@Field("token") String token,
                                                 @Field("id") String ids);

    /**
     * 已读聊天消息
     * @param token
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("member/readChatMessage")
    Observable<ServiceResult<String>> readChatMessage(@Field("token") String token,
                                            @Field("memberId") String id);

    /**
     * 删除聊天消息
     * @param token
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("member/deleteChatMessage")
    Observable<ServiceResult> doDeleteChatMessage(@Field("token") String token,
                                                  @Field("id") String id);

    /**
     * 删除评论
     *
     * @param token
     */
    @FormUrlEncoded
    @POST("experience/deleteComment")
    Observable<ServiceStringResult> doDeleteComment(@Field("token") String token,
                                                    @Field("id") String ids);

    /**
     * 取消点赞
     *
     * @param token     token 值
     * @param ids
     * @return
     */

    @FormUrlEncoded
    @POST("experience/deleteThumb")
    Observable<ServiceStringResult> doCancelLikeExperience(@Field("token") String token,
                                                           @Field("experience_id") String ids);

    /**
     * 获取关注的足迹条数
     *
     * @param token      token 值
     * @return
     */

    @FormUrlEncoded
    @POST("experience/getSubExperienceCount")
    Observable<ServiceResult<Integer>> getSubExperienceCount(@Field("token") String token);

    /**
     * 点赞
     *
     * @param token      token 值
     * @param ids
     * @return
     */

    @FormUrlEncoded
    @POST("experience/createThumb")
    Observable<ServiceStringResult> doLikeExperience(@Field("token") String token,
                                                     @Field("experience_id") String ids);

    /**
     * 评论
     *
     * @param token      token 值
     * @param ids
     * @param comment_id
     * @param content
     * @return
     */

    @FormUrlEncoded
    @POST("experience/createComment")
    Observable<ServiceResult> doCreateComment(@Field("token") String token,
                                              @Field("experience_id") String ids,
                                              @Field("comment_id") String comment_id,
                                              @Field("content") String content);

    /**
     * 转让列表
     *
     * @param token
     * @param content
     * @param page    页码
     * @param size    页数
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchHasStarMember")
    Observable<ServiceResult<TransferEditorBean>> searchHasStarMember(@Field("token") String token,
                                                                      @Field("keyword") String content,
                                                                      @Field("page") int page,
                                                                      @Field("row") int size);

    /**
     * 密室设置
     *
     * @param token
     * @param password
     * @param day
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/setChamber")
    Observable<ServiceResult> setChamber(@Field("token") String token,
                                         @Field("password") String password,
                                         @Field("public_date") String day,
                                         @Field("member_id") String member_id);

    /**
     * 再打开
     *
     * @param token
     * @param password
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/verifyChamber")
    Observable<ServiceResult> verifyChamber(@Field("token") String token,
                                            @Field("password") String password,
                                            @Field("member_id") String member_id);

    /**
     * 创建伝记
     *
     * @param token
     * @param title
     * @param cover
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/createTantra")
    Observable<ServiceResult> createTantra(@Field("token") String token,
                                           @Field("title") String title,
                                           @Field("cover_url") String cover,
                                           @Field("member_id") String member_id);

    /**
     * 伝記の編集
     *
     * @param token
     * @param id
     * @param title
     * @param cover
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/updateTantra")
    Observable<ServiceResult> updateTantra(@Field("token") String token,
                                           @Field("id") String id,
                                           @Field("title") String title,
                                           @Field("cover_url") String cover,
                                           @Field("member_id") String member_id);

    /**
     * 取得アルバムリスト
     *
     * @param token
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/searchAlbum")
    Observable<ServiceResult<List<AlbumInfo>>> getAlbumList(@Field("token") String token,
                                                            @Field("member_id") String member_id);

    /**
     * 取得アルバムリスト
     *
     * @param token
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/searchAlbum")
    Call<ChamberAlbumBean> searchAlbum(@Field("token") String token,
                                       @Field("member_id") String member_id);

    /**
     * 创建アルバム
     *
     * @param token
     * @param title
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/createAlbum")
    Observable<ServiceResult<AlbumInfo>> createAlbum(@Field("token") String token,
                                                     @Field("title") String title,
                                                     @Field("member_id") String member_id);

    /**
     * ７－１　伝记列表の取得
     *
     * @param token
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/searchTantra")
    Observable<ServiceResult<List<ChamberBiography>>> searchTantra(@Field("token") String token,
                                                                   @Field("member_id") String member_id);


    /**
     * 取得密室信息
     *
     * @param token
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/getChamber")
    Observable<ServiceResult<ChamberInfo>> getChamberInfo(@Field("token") String token,
                                                          @Field("member_id") String member_id);

    /**
     * ７ー１２　動画リスト
     *
     * @param token
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/searchVideo")
    Observable<ServiceResult<List<VideoInfo>>> getVideoList(@Field("token") String token,
                                                            @Field("member_id") String member_id);

    /**
     * ７ー１４　日記リスト
     *
     * @param token
     * @param member_id
     * @param day
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/searchDiary")
    Observable<ServiceResult<List<DiaryInfo>>> getDiaryList(@Field("token") String token,
                                                            @Field("member_id") String member_id,
                                                            @Field("month") String day);

    /**
     * ７ー１８　日記カレンダー
     *
     * @param token
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/searchDiaryMonth")
    Observable<ServiceResult<List<DiaryMonthInfo>>> getDiaryMonthList(@Field("token") String token,
                                                                      @Field("member_id") String member_id);

    /**
     * 　７ー４　章の削除
     *
     * @param token
     * @param id
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/deleteChapter")
    Observable<ServiceResult> doDeleteChapter(@Field("token") String token,
                                              @Field("id") String id,
                                              @Field("member_id") String member_id);

    /**
     * ７－１１　動画タイトルの編集
     *
     * @param token
     * @param id
     * @param description
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/updateVideo")
    Observable<ServiceResult> doSetVideoTitle(@Field("token") String token,
                                              @Field("id") String id,
                                              @Field("title") String description,
                                              @Field("member_id") String member_id);

    /**
     * ７ー１５　日記の作成
     *
     * @param token
     * @param title
     * @param content
     * @param cids
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/createDiary")
    Observable<ServiceResult> createDiary(@Field("token") String token,
                                          @Field("title") String title,
                                          @Field("content") String content,
                                          @Field("photos") String cids,
                                          @Field("member_id") String member_id);

    /**
     * ７ー１６　日記の編集
     *
     * @param token
     * @param id
     * @param title
     * @param content
     * @param cids
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber/updateDiary")
    Observable<ServiceResult> doUpdateDiary(@Field("token") String token,
                                            @Field("id") String id,
                                            @Field("title") String title,
                                            @Field("content") String content,
                                            @Field("photos") String cids,
                                            @Field("member_id") String member_id);

    /**
     * ７ーー１７　日記の削除
     *
     * @param token
     * @param id            //日記id
     * @param member_id     //会員id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/deleteDiary")
    Observable<ServiceResult> delteDiary(@Field("token") String token,
                                         @Field("id") String id,
                                         @Field("member_id") String member_id);

    /**
     * ７ーー２１　アルバムタイトルの編集
     *
     * @param token
     * @param id
     * @param title
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/updateAlbum")
    Observable<ServiceResult> updateAlbum(@Field("token") String token,
                                          @Field("id") String id,
                                          @Field("title") String title,
                                          @Field("member_id") String member_id);

    /**
     * ７ーー２２　写真コメントの編集
     *
     * @param token
     * @param id
     * @param comment
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/updatePhotoComment")
    Observable<ServiceStringResult> updatePhotoComment(@Field("token") String token,
                                                 @Field("id") String id,
                                                 @Field("comment") String comment);

    /**
     * ７ーー2３　写真の作成
     *
     * @param token
     * @param album_id
     * @param pids
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/createPhoto")
    Observable<ServiceResult> doSavePhoto(@Field("token") String token,
                                          @Field("album_id") String album_id,
                                          @Field("url") String pids,
                                          @Field("member_id") String member_id);
    /**
     * 章の追加
     *
     * @param token
     * @param tantra_id
     * @param title
     * @param content
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/createChapter")
    Observable<ServiceResult> createChapter(@Field("token") String token,
                                          @Field("tantra_id") String tantra_id,
                                          @Field("title") String title,
                                          @Field("content") String content,
                                          @Field("member_id") String member_id);
    /**
     * 章の編集
     *
     * @param token
     * @param id
     * @param title
     * @param content
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/updateChapter")
    Observable<ServiceResult> updateChapter(@Field("token") String token,
                                          @Field("id") String id,
                                          @Field("title") String title,
                                          @Field("content") String content,
                                          @Field("member_id") String member_id);

    /**
     * 章リスト
     *
     * @param token
     * @param tantra_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/searchChapter")
    Observable<ServiceResult<List<ChapterInfo>>> getChapterList(@Field("token") String token,
                                                                @Field("tantra_id") String tantra_id);

    /**
     * ７ーー２３－２　写真の作成
     *
     * @param token
     * @param id
     * @param path
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/createPhotoV2")
    Observable<ServiceResult> doSavePhoto2(@Field("token") String token,
                                           @Field("album_id") String id,
                                           @Field("photos") String path,
                                           @Field("member_id") String member_id);

    /**
     * ７ーー２４　アルバム写真リスト
     *
     * @param token
     * @param album_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/searchPhoto")
    Observable<ServiceResult<List<ChamberPhotoBean.DataBean>>> getPhotoList(@Field("token") String token,
                                                                            @Field("album_id") String album_id);

    /**
     * ７ーー２５　アルバム写真削除
     *
     * @param token
     * @param id
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/deletePhoto")
    Observable<ServiceResult> doDeletePhoto(@Field("token") String token,
                                            @Field("ids") String id,
                                            @Field("member_id") String member_id);

    /**
     * ７ーー１０　動画の作成
     *
     * @param token
     * @param cover_url
     * @param description
     * @param duration
     * @param url
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/createVideo")
    Observable<ServiceResult> createVideo(@Field("token") String token,
                                          @Field("cover_url") String cover_url,
                                          @Field("description") String description,
                                          @Field("duration") String duration,
                                          @Field("url") String url,
                                          @Field("member_id") String member_id);

    /**
     * 動画の削除
     *
     * @param token
     * @param ids
     * @param member_id
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/deleteVideo")
    Observable<ServiceResult> deleteVideo(@Field("token") String token,
                                          @Field("ids") String ids,
                                          @Field("member_id") String member_id);

    /**
     * 動画説明の編集
     *
     * @param token
     * @param id
     * @param description
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/updateVideoDescription")
    Observable<ServiceResult> doUpdateVideoDescription(@Field("token") String token,
                                                       @Field("id") String id,
                                                       @Field("description") String description);

    /**
     * 　ー家系図の作成・取得
     *
     * @param asyn
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("Genealogy/getData")
    Observable<ServiceResult<GenealogyDetail>> getGenealogyDetail(@Field("isAsync") Integer asyn,
                                                                  @Field("token") String token);

    /**
     * ー家系図の編集
     *
     * @param token
     * @param title
     * @param editor
     * @param viewDate
     * @param address
     * @param details
     * @param preface
     * @param source
     * @param precepts
     * @param biography
     * @param memorabilia
     * @param postscript
     * @return
     */
    @FormUrlEncoded
    @POST("Genealogy/setData")
    Observable<ServiceResult> updateGenealogy(@Field("token") String token,
                                              @Field("title") String title,
                                              @Field("editor") String editor,
                                              @Field("view_date") String viewDate,
                                              @Field("address") String address,
                                              @Field("details") String details,
                                              @Field("preface") String preface,
                                              @Field("source") String source,
                                              @Field("precepts") String precepts,
                                              @Field("biography") String biography,
                                              @Field("memorabilia") String memorabilia,
                                              @Field("postscript") String postscript);

    /**
     * ー　ー家系図ImageURLの編集
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("Genealogy/setImage")
    Observable<ServiceResult> updateGenealogyImage(@Field("token") String token,
                                                   @Field("id") String id,
                                                   @Field("url") String url,
                                                   @Field("title") String title,
                                                   @Field("direction") String direction);
    /**
     * ー　ー　主页
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("member/getSpace")
    Observable<ServiceResult<SpaceBean>> getSpace(@Field("token") String token);
    /**
     * アルバム写真リスト取得
     * @param token
     * @param page
     * @param pageSize
     * @param album_id
     * @param order
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.photo/datalist")
    Observable<ServiceResult<List<AlibumItemBean>>> listAlbumPhoto(@Field("token") String token,
                                                                           @Field("page") int page,
                                                                           @Field("page_size") int pageSize,
                                                                           @Field("album_id") String album_id,
                                                                           @Field("order") String order);
    /**
     * アルバムビデオ　リス　ト取得
     * @param token
     * @param page
     * @param pageSize
     * @param album_id
     * @param order
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.video/datalist")
    Observable<ServiceResult<List<AlibumItemBean>>> listAlbumVideo(@Field("token") String token,
                                                                           @Field("page") int page,
                                                                           @Field("page_size") int pageSize,
                                                                           @Field("album_id") String album_id,
                                                                           @Field("order") String order);
    /**
     * アルバム　ファイル　リス　ト取得
     * @param token
     * @param page
     * @param pageSize
     * @param album_id
     * @param order
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.file/datalist")
    Observable<ServiceResult<List<AlibumItemBean>>> listAlbumFile(@Field("token") String token,
                                                                         @Field("page") int page,
                                                                         @Field("page_size") int pageSize,
                                                                         @Field("album_id") String album_id,
                                                                         @Field("order") String order);
    /**
     * アルバムフォルダーリス　ト取得
     * @param token
     * @param type
     * @param pid
     * @param order
     * @param ids
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.album/datalist")
    Observable<ServiceResult<List<AlibumItemBean>>> listAlbumFloader(@Field("token") String token,
                                                                      @Field("type") int type,
                                                                      @Field("pid") String pid,
                                                                      @Field("order") String order,
                                                                      @Field("ids") String ids);

    /**
     * アルバム　フォルダ　作成
     *
     * @param token
     * @param type
     * @param pid
     * @param title
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.album/add")
    Observable<ServiceResult> addAlbumFloader(@Field("token") String token,
                                                   @Field("type") int type,
                                                   @Field("pid") String pid,
                                                   @Field("title") String title);

    /**
     * アルバムファイル追加
     *
     * @param token
     * @param album_id
     * @param title
     * @param url
     * @param size
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.file/add")
    Observable<ServiceResult> addAlbumFile(@Field("token") String token,
                                           @Field("album_id") String album_id,
                                           @Field("title") String title,
                                           @Field("url") String url,
                                           @Field("size") long size);
    /**
     * アルバムビデオ追加
     *
     * @param token
     * @param album_id
     * @param title
     * @param url
     * @param size
     * @param duration
     * @param description
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.video/add")
    Observable<ServiceResult> addAlbumVideo(@Field("token") String token,
                                            @Field("album_id") String album_id,
                                            @Field("title") String title,
                                            @Field("url") String url,
                                           @Field("size") long size,
                                            @Field("duration") String duration,
                                            @Field("description") String description);
    /**
     * アルバム写真追加
     *
     * @param token
     * @param album_id
     * @param title
     * @param url
     * @param size
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.photo/add")
    Observable<ServiceResult> addAlbumPhoto(@Field("token") String token,
                                            @Field("album_id") String album_id,
                                            @Field("title") String title,
                                            @Field("url") String url,
                                            @Field("size") long size);
    /**
     * アルバム　フォルダー削除
     *
     * @param token
     * @param idss
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.album/delete")
    Observable<ServiceResult> deleteAlbumFolder(@Field("token") String token,
                                            @Field("id") String idss);
    /**
     * アルバム　ファイル削除
     *
     * @param token
     * @param idss
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.file/delete")
    Observable<ServiceResult> deleteAlbumFile(@Field("token") String token,
                                                @Field("id") String idss);
    /**
     * アルバム写真　削除
     *
     * @param token
     * @param idss
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.photo/delete")
    Observable<ServiceResult> deleteAlbumPhoto(@Field("token") String token,
                                               @Field("id") String idss);
    /**
     * アルバムビデオ　削除
     *
     * @param token
     * @param idss
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.video/delete")
    Observable<ServiceResult> deleteAlbumVideo(@Field("token") String token,
                                                @Field("id") String idss);

    /**
     * アルバム名リネーム
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.album/edit")
    Observable<ServiceResult> updateAlbumFloader(@Field("token") String token,
                                                 @Field("id") String id,
                                                 @Field("title") String title);
    /**
     * アルバムファイル名リネーム
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.file/edit")
    Observable<ServiceResult> updateFileTitle(@Field("token") String token,
                                                        @Field("id") String id,
                                                        @Field("title") String title);
    /**
     * アルバム写真リネーム
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.photo/edit")
    Observable<ServiceResult> updatePhotoTitle(@Field("token") String token,
                                                  @Field("id") String id,
                                                  @Field("title") String title);
    /**
     * アルバムビデオ名リネーム
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("Chamber.video/edit")
    Observable<ServiceResult> updateVideoTitle(@Field("token") String token,
                                               @Field("id") String id,
                                               @Field("title") String title);
    /**
     *　　ー見取りページ設定
     * @param token
     * @param genealogyId
     * @param page
     * @param num
     * @param direction
     * @return
     */
    @FormUrlEncoded
    @POST("Genealogy/setImagePage")
    Observable<ServiceResult> setGenealogyImagePage(@Field("token") String token,
                                                    @Field("genealogy_id") String genealogyId,
                                                    @Field("page") String page,
                                                    @Field("num") String num,
                                                    @Field("direction") String direction);

    /**
     * 　ー見取り追加ー
     *
     * @param token
     * @param genealogyId
     * @param prePage
     * @return
     */
    @FormUrlEncoded
    @POST("Genealogy/addImagePage")
    Observable<ServiceResult> addGenealogyImagePage(@Field("token") String token,
                                                    @Field("genealogy_id") String genealogyId,
                                                    @Field("pre_page") String prePage);

    /**
     * ーー見取り削除
     *
     * @param token
     * @param genealogyId
     * @param page
     * @return
     */
    @FormUrlEncoded
    @POST("Genealogy/delImagePage")
    Observable<ServiceResult> deleteGenealogyImagePage(@Field("token") String token,
                                                       @Field("genealogy_id") String genealogyId,
                                                       @Field("page") String page);

    /**
     * ーー親族関係
     *
     * @param token
     * @param memberId1
     * @param memberId2
     * @return
     */
    @FormUrlEncoded
    @POST("member/consanguinityCalc")
    Observable<ServiceResult<ConsanguinityInfo>> getConsanguinityInfo(@Field("token") String token,
                                                                      @Field("member_id1") String memberId1,
                                                                      @Field("member_id2") String memberId2);

    /**
     * 親密度
     *
     * @param token
     * @param memberId1
     * @param memberId2
     * @return
     */
    @FormUrlEncoded
    @POST("Member/intimacyCalc")
    Observable<ServiceResult<IntimacyInfo>> getIntimacyInfo(@Field("token") String token,
                                                            @Field("member_id1") String memberId1,
                                                            @Field("member_id2") String memberId2);
    /**
     * チャット一覧
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchChat")
    Observable<ServiceResult<List<ChatItem>>> getChatList(@Field("token") String token);

    /**
     * チャットメッセージ一覧
     *
     * @param token
     * @param id
     * @param page
     * @param size
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchChatMessage")
    Observable<ServiceResult<List<ChatMessage>>> searchChatMessage(@Field("token") String token,
                                                                   @Field("memberId") String id,
                                                                   @Field("page") int page,
                                                                   @Field("row") int size);
    /**
     * チャットメッセージ送信
     *
     * @param token
     * @param id
     * @param message
     * @return
     */
    @FormUrlEncoded
    @POST("member/sendChatMessage")
    Observable<ServiceResult<ChatMessage>> sendChatMessage(@Field("token") String token,
                                                                   @Field("memberId") String id,
                                                                   @Field("message") String message);

    /**
     * 統合リスト
     *
     * @param token
     * @param id
     * @return
     */
    @FormUrlEncoded
    @POST("member/searchTeamV3")
    Observable<ServiceResult<TeamUser>> getTeamListV3(@Field("token") String token,
                                                            @Field("id") String id);

    /**
     * 　サブスクリプション　登録
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("subscribe/Subscribe")
    Observable<ServiceResult> Subscribe(@Field("token") String token,
                                        @Field("be_id") String id);

    /**
     * 　サブスクリプション　キャンセル
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("subscribe/cancelSubscribe")
    Observable<ServiceResult> cancelSubscribe(@Field("token") String token,
                                              @Field("be_id") String id);
    /**
     * 　サブスクリプション トップ固定
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("subscribe/setIsTop")
    Observable<ServiceResult> setIsTop(@Field("token") String token,
                                       @Field("id") String id);

    /**
     * 　サブスクリプション トップ固定 キャンセル
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("subscribe/cancelIsTop")
    Observable<ServiceResult> cancelIsTop(@Field("token") String token,
                                          @Field("id") String id);

    /**
     * 　アカウント　删除
     *
     * @param token
     * @return
     */
    @FormUrlEncoded
    @POST("member/logoff")
    Observable<ServiceResult> logoff(@Field("token") String token);
    /**
     * 密室パスワードリセット
     *
     * @param token
     * @param mobile
     * @param newPassword
     * @param valid
     * @param memberId
     * @return
     */
    @FormUrlEncoded
    @POST("chamber/resetPwd")
    Observable<ServiceResult> chamberResetPwd(@Field("token") String token,
                                              @Field("mobile") String mobile,
                                              @Field("newpassword") String newPassword,
                                              @Field("valid") String valid,
                                              @Field("member_id") String memberId);

    /**
     * 　アルバム総容量
     *
     * @param token
     * @param size
     * @return
     */
    @FormUrlEncoded
    @POST("chamber.member/checkSpace")
    Observable<ServiceResult> checkSpace(@Field("token") String token,
                                              @Field("size") long size);
    /**
     *  　継承申請
     *
     * @param token
     * @param memberId
     * @param code
     * @param relative
     * @return
     */
    @FormUrlEncoded
    @POST("member/applyInheritMember")
    Observable<ServiceResult> applyInheritMember(@Field("token") String token,
                                        @Field("member_id") String memberId,
                                        @Field("code") String code,
                                        @Field("relative") String relative);

    /**
     *  　継承キャンセル
     *
     * @param token
     * @param memberId
     * @param code
     * @return
     */
    @FormUrlEncoded
    @POST("member/cancelInheritMember")
    Observable<ServiceResult> cancelInheritMember(@Field("token") String token,
                                                 @Field("member_id") String memberId,
                                                 @Field("code") String code);
    /**
     * 五星申请
     * @param token
     * @param applyName
     * @param applyMobile
     * @param content
     * @return
     */
    @FormUrlEncoded
    @POST("member/apllyFiveStar")
    Call<ApllyFiveStarBean> apllyFiveStar(@Field("token") String token,
                                          @Field("apply_name") String applyName,
                                          @Field("apply_mobile") String applyMobile,
                                          @Field("apply_content") String content);
}
