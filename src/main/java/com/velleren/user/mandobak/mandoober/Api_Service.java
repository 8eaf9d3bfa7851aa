/*
 * Declares the driver app's HTTP endpoints as a Retrofit interface. DriverMainActivity builds an
 * implementation with Config.getClient().create(Api_Service.class), and the client's base URL is
 * prefixed to each relative path. Each method only returns a Call; nothing goes over the network
 * until the caller runs execute or enqueue. GET methods carry their inputs as query parameters,
 * and most take a lang value. POST methods send a Gson JsonObject that the caller fills, so the
 * server-side field names live at the call sites, not here.
 */
package com.velleren.user.mandobak.mandoober;

import com.velleren.user.mandobak.beans.SettingsResponse;
import com.velleren.user.mandobak.beans.User_response;
import com.velleren.user.mandobak.mandoober.pojos.About_Response;
import com.velleren.user.mandobak.mandoober.pojos.Check_Model;
import com.velleren.user.mandobak.mandoober.pojos.Days_Response;
import com.velleren.user.mandobak.mandoober.pojos.Info_response;
import com.velleren.user.mandobak.mandoober.pojos.Login_response;
import com.velleren.user.mandobak.mandoober.pojos.Messages_Response;
import com.velleren.user.mandobak.mandoober.pojos.Notifications_Response;
import com.velleren.user.mandobak.mandoober.pojos.Orders_Response;
import com.velleren.user.mandobak.mandoober.pojos.Questions_Response;
import com.velleren.user.mandobak.mandoober.pojos.Statics_Response;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface Api_Service {

    /**
     * The request body is serialized as is, so whatever keys the caller adds are exactly what the
     * server receives.
     */
    @POST("login-mandoob.php")
    Call<User_response> login(@Body JsonObject jsonObject);

    @POST("check-number-exist.php")
    Call<Login_response> check_exist(@Body JsonObject jsonObject);

    /**
     * These four lookups need only the lang query value.
     */
    @GET("get-terms-conditions.php?")
    Call<About_Response> get_Terms(@Query("lang") String lang);

    @GET("get-questions.php?")
    Call<Questions_Response> get_Questions(@Query("lang") String lang);

    @GET("get_about.php?")
    Call<About_Response> get_About(@Query("lang") String lang);

    @GET("app_info.php?")
    Call<Info_response> get_contacts(@Query("lang") String lang);



    /**
     * Notifications and both order lists are scoped by the mandoob_id query value plus lang.
     */
    @GET("get-mandoob-notification.php?")
    Call<Notifications_Response> get_Notifcations(@Query("mandoob_id") String mandoob_id, @Query("lang") String lang);

    @GET("get-order-detials.php?")
    Call<Orders_Response> get_Order_Details(@Query("order_id") String order_id, @Query("lang") String lang);

    @GET("get-mandoob-current-orders.php")
    Call<Orders_Response> get_Current_Orders(@Query("mandoob_id") String mandoob_id, @Query("lang") String lang);

    @GET("get-mandoob-previous-orders.php")
    Call<Orders_Response> get_Past_Orders(@Query("mandoob_id") String mandoob_id, @Query("lang") String lang);


    /**
     * A chat thread is identified by a client_id and order_id pair.
     */
    @GET("get-chat.php?")
    Call<Messages_Response> get_messages(@Query("client_id") String client_id, @Query("order_id") String order_id, @Query("lang") String lang);

    /**
     * logout and checkOrder return beans.Check_Model, while update_password and add_rate return
     * the imported pojos.Check_Model. These are two distinct types sharing one simple name, which
     * is why this one is fully qualified.
     */
    @GET("mandoob-logout.php?")
    Call<com.velleren.user.mandobak.beans.Check_Model> logout(@Query("mandoob_id") String mandoob_id, @Query("lang") String lang);


    /**
     * DriverMainActivity.send_token sends this body with mandoob_id, type "android", lang and
     * device_token.
     */
    @POST("update-token-mandoob.php")
    Call<Login_response> send_Token(@Body JsonObject jsonObject);

    @POST("update_pass.php?")
    Call<Check_Model> update_password(@Body JsonObject jsonObject);


    @POST("change-status-mandoob.php")
    Call<Login_response> change_status(@Body JsonObject jsonObject);




    @GET("get-order-by-mandoob-id.php")
    Call<Orders_Response> getOrders(@Query("mandoob_id") String mandoob_id, @Query("lang") String lang);


    @POST("accept-order.php")
    Call<Orders_Response> accept_order(@Body JsonObject jsonObject);


    @POST("drive-pickup-location.php")
    Call<Orders_Response> picked_up(@Body JsonObject jsonObject);


    @POST("drive-destination-location.php")
    Call<Orders_Response> drived_order(@Body JsonObject jsonObject);


    /**
     * Cancelling is a GET that carries client, driver and order ids and lang in the query string,
     * not in a body.
     */
    @GET("driver-cancel-order.php")
    Call<Orders_Response> cancel_order(@Query("client_id") String client_id,@Query("mandoob_id") String mandoob_id,@Query("order_id") String order_id,@Query("lang") String lang);


    /**
     * get_To needs a from_date, so a caller must already hold a start date before it can ask for
     * end dates.
     */
    @GET("get-date-to-LookUp.php?")
    Call<Days_Response> get_To(@Query("mandoob_id") String mandoob_id, @Query("from_date") String from_date, @Query("lang") String lang);

    @GET("get-date-from-LookUp.php?")
    Call<Days_Response> get_From(@Query("mandoob_id") String mandoob_id,@Query("lang") String lang);



    @POST("mandoob-profile-statics.php?")
    Call<Statics_Response> get_statics(@Body JsonObject jsonObject);


    @POST("mandoob-statics-filter.php")
    Call<Statics_Response> get_from_to(@Body JsonObject jsonObject);


    @POST("add-rate.php")
    Call<Check_Model> add_rate(@Body JsonObject jsonObject);


    @POST("add-chat.php")
    Call<Messages_Response> send_message(@Body JsonObject jsonObject);


    @GET("check-new-orders.php")
    Call<com.velleren.user.mandobak.beans.Check_Model> checkOrder(@Query("mandoob_id") String mandoob_id,@Query("lang") String lang);


    /**
     * The Java parameter is named mandoob_id, but its value goes out under the query key
     * driver_id.
     */
    @GET("get-driver-wallet-balance.php")
    Call<SettingsResponse> getSettings(@Query("driver_id") String mandoob_id, @Query("lang") String lang);

}
