/*
 * Retrofit interface for the server's calls. Every method posts a BaseParams envelope as the JSON
 * body to rest/<name> and yields an RxJava Observable of the BaseModel answer. The paths have no
 * leading slash, so Retrofit appends them to the base address's path; a base that ends in '/', as
 * getServerRoot does, keeps its last segment. As usual with Retrofit's RxJava adapter, nothing is
 * sent until the Observable is subscribed, for example with a ProgressSubscriber.
 */
package com.lanronor.safewomen.net;

import com.lanronor.safewomen.base.BaseModel;
import com.lanronor.safewomen.model.bean.AccordLoginBean;
import com.lanronor.safewomen.model.bean.CodeBean;
import com.lanronor.safewomen.model.bean.ContactsListBean;
import com.lanronor.safewomen.model.bean.EmergencyContactBean;
import com.lanronor.safewomen.model.bean.InitConfBean;
import com.lanronor.safewomen.model.bean.LoginBean;
import com.lanronor.safewomen.model.bean.MessageBean;
import com.lanronor.safewomen.model.bean.MoreImgBean;
import com.lanronor.safewomen.model.bean.NavigationBean;
import com.lanronor.safewomen.model.bean.StartEmergencyBean;
import com.lanronor.safewomen.model.bean.UserInfoBean;
import com.lanronor.safewomen.model.bean.VoiceUrlBean;
import com.lanronor.safewomen.model.params.BaseParams;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * The server's calls: each posts the request envelope to rest/&lt;name&gt;.
 * Calls whose answer the app does not read carry a plain BaseModel as payload.
 */
public interface ApiService {

    @POST("rest/login")
    Observable<BaseModel<LoginBean>> login(@Body BaseParams params);

    @POST("rest/sendCode")
    Observable<BaseModel<CodeBean>> sendCode(@Body BaseParams params);

    /**
     * Both this call and startEmergency answer with an emergency id in StartEmergencyBean.
     */
    @POST("rest/updateEmergency")
    Observable<BaseModel<StartEmergencyBean>> updateEmergency(@Body BaseParams params);

    @POST("rest/startEmergency")
    Observable<BaseModel<StartEmergencyBean>> startEmergency(@Body BaseParams params);

    /**
     * Uploads travel inside the same JSON envelope, so the file has to go into data as a string,
     * such as the Base64 text from AudioRecorderUtils.encodeBase64File. The answer holds the url
     * of the stored clip.
     */
    @POST("rest/uploadVoice")
    Observable<BaseModel<VoiceUrlBean>> uploadVoice(@Body BaseParams params);

    /**
     * The nested raw BaseModel marks a payload the app does not read; only the outer code and msg
     * matter.
     */
    @POST("rest/setPassword")
    Observable<BaseModel<BaseModel>> setPassword(@Body BaseParams params);

    /**
     * The payload is a list of lists of MessageBean, so callers iterate over it twice.
     */
    @POST("rest/getMessage")
    Observable<BaseModel<List<List<MessageBean>>>> getMessage(@Body BaseParams params);

    /**
     * As with uploadVoice, the image goes as a string, such as the output of
     * PictureManageUtil.bitmapToBase64.
     */
    @POST("rest/uploadOneImg")
    Observable<BaseModel<MoreImgBean>> uploadOneImg(@Body BaseParams params);

    @POST("rest/updateUserInfo")
    Observable<BaseModel<BaseModel>> updateUserInfo(@Body BaseParams params);

    @POST("rest/getUserInfo")
    Observable<BaseModel<UserInfoBean>> getUserInfo(@Body BaseParams params);

    @POST("rest/contactsList")
    Observable<BaseModel<List<ContactsListBean>>> contactsList(@Body BaseParams params);

    @POST("rest/deleteContacts")
    Observable<BaseModel<BaseModel>> deleteContacts(@Body BaseParams params);

    @POST("rest/addContacts")
    Observable<BaseModel<BaseModel>> addContacts(@Body BaseParams params);

    @POST("rest/updateContacts")
    Observable<BaseModel<BaseModel>> updateContacts(@Body BaseParams params);

    @POST("rest/getEmergencyInfo")
    Observable<BaseModel<NavigationBean>> getEmergencyInfo(@Body BaseParams params);

    @POST("rest/getEmergencyContact")
    Observable<BaseModel<List<EmergencyContactBean>>> getEmergencyContact(@Body BaseParams params);

    @POST("rest/initConf")
    Observable<BaseModel<InitConfBean>> initConf(@Body BaseParams params);

    @POST("rest/updateLog")
    Observable<BaseModel<BaseModel>> updateLog(@Body BaseParams params);

    /**
     * Unlike the other calls, this answer type is a raw BaseModel with no payload type.
     */
    @POST("rest/updateInfo")
    Observable<BaseModel> updateInfo(@Body BaseParams params);

    @POST("rest/accordLogin")
    Observable<BaseModel<AccordLoginBean>> accordLogin(@Body BaseParams params);
}
