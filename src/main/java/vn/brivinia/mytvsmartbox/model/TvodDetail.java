/*
 * Fetches a channel's TVOD schedule, turns its text into timed entries with a playback status, and
 * requests a playback link for a chosen entry. getList posts the caller's parameters to
 * /channel/tvod-by-channel and hands the whole parsed reply to the listener. Data.getSchedules
 * parses SCHEDULE_CONTENT once and caches the list. getTvodUrl depends on that list: it picks an
 * entry by position, derives an end time from the current time, and posts the range to
 * /channel/tvod-play. Failures in both requests go to the bus as EventRequestError tagged with
 * TvodDetail.class.
 */
package vn.brivinia.mytvsmartbox.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

import vn.brivinia.mytvsmartbox.URL;
import vn.brivinia.mytvsmartbox.event.EventRequestError;
import vn.brivinia.utils.Bus;
import vn.brivinia.utils.DateTimeUtils;

public class TvodDetail {

    @SerializedName("error")
    private int error;

    public int getError() {
        return error;
    }

    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Gson fills the five string fields from the upper-case keys shown in the sample; the
     * schedules list is not read from JSON but built on demand from scheduleContent.
     */
    public static class Data {

        /*"data": {
            "SCHEDULE_DATE": "07/11/2014",
            "CHANNEL_ID": "651",
            "SCHEDULE_ID": "544026",
            "SCHEDULE_CONTENT": "11:00 Phim hoat hinh: 12 Meo nho trong quan sua (10 tap)\n12:50 Phong the hao hanh: Ba Ni tap 29 - Trum\n13:15 Thoi su truc tuyen\n13:30 Chuyen Viet Nam\n14:00 Quan su cam xuc (Phan 2)\n15:00 Phim Truyen: Bao ve khong gioi han (40 tap)\n17:00 Gao Rang Clifford (tap 9)\n17:10 Phim bao tri mang","CHANNEL_SHORT": "HTV7"
            }
        */

        @SerializedName("SCHEDULE_ID")
        private String scheduleId;

        public String getScheduleId() {
            return scheduleId;
        }

        @SerializedName("CHANNEL_ID")
        private String channelId;

        public String getChannelId() {
            return channelId;
        }

        @SerializedName("CHANNEL_SHORT")
        private String channelShort;

        public String getChannelShort() {
            return channelShort;
        }

        @SerializedName("SCHEDULE_DATE")
        private String scheduleDate;

        public String getScheduleDate() {
            return scheduleDate;
        }

        @SerializedName("SCHEDULE_CONTENT")
        private String scheduleContent;

        public String getScheduleContent() {
            return scheduleContent;
        }

        /**
         * Lazily built cache. Once filled it is returned as is, so statuses computed against the
         * current time are not refreshed on later calls.
         */
        private List<TvodSchedule> schedules;

        // Parses the schedule text into entries and sets each entry's status.
        public List<TvodSchedule> getSchedules() {
            if (schedules == null) {
                schedules = new ArrayList<>();

                // Each line must start with a five-character time followed by one separator
                // character; lines of five characters or fewer, such as blank ones, are skipped.
                // For example "13:15 Thoi su truc tuyen" yields the string "<SCHEDULE_DATE> 13:15"
                // and the title "Thoi su truc tuyen". scheduleContent must be non-null here.
                String[] lines = this.scheduleContent.split("\n");
                for (String line : lines) {
                    TvodSchedule tvodSchedule = new TvodSchedule();
                    if (line.length() > 5) {
                        String dateTime = getScheduleDate() + " " + line.substring(0, 5); // O,5
                        tvodSchedule.setDateTime(dateTime);
                        tvodSchedule.setTitle(line.substring(6)); // 6->
                        schedules.add(tvodSchedule);
                    }
                }

                // TVOD DANG PHAT
                Date currentDateTime = new Date(UserInfo.getInstance().getCurrentTime());

                // Each entry is judged by its own start and the next entry's start. If both have
                // passed, it is finished; if only its own has passed, it is playing; if its own
                // start has not passed, it is pending. The last entry has no successor, so once
                // started it stays playing. With starts 11:00, 12:50 and 13:15 and now 13:00, the
                // result is finished, playing, pending.
                for (int i = 0; i < schedules.size(); i++) {
                    TvodSchedule schedule = schedules.get(i);
                    Date scheduleDateTime = schedule.getDateTime();
                    if (i < schedules.size() - 1) {
                        TvodSchedule nextSchedule = schedules.get(i + 1);
                        Date nextScheduleDateTime = nextSchedule.getDateTime();
                        if (scheduleDateTime.before(currentDateTime)) {
                            if (nextScheduleDateTime.before(currentDateTime)) {
                                // Finish.
                                schedule.setScheduleStatus(TvodSchedule.SCHEDULE_STATUS_FINISHED);
                            } else {
                                // Playing.
                                schedule.setScheduleStatus(TvodSchedule.SCHEDULE_STATUS_PLAYING);
                            }
                        } else {
                            // Pending.
                            schedule.setScheduleStatus(TvodSchedule.SCHEDULE_STATUS_PENDING);
                        }
                    } else {
                        if (scheduleDateTime.before(currentDateTime)) {
                            // Playing.
                            schedule.setScheduleStatus(TvodSchedule.SCHEDULE_STATUS_PLAYING);
                        } else {
                            // Pending.
                            schedule.setScheduleStatus(TvodSchedule.SCHEDULE_STATUS_PENDING);
                        }
                    }
                }
                return schedules;
            } else {
                return schedules;
            }
        }
    }

    // Create service request TVOD
    private static Service getService() {
        // A new adapter is built per call at URL.getUrlBase(), logging full traffic under the
        // "Tvod Detail" tag.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        Log.i("Tvod Detail", msg);
                    }
                })
                .build();

        return restAdapter.create(Service.class);
    }

    // Get Tvod
    public static void getList(Map<String, String> params, final Listener listener) {
        // Adds the required parameters into the caller's map before posting it. The listener
        // receives the reply object unchanged, including its error code and message.
        URL.addRequireParams(params);

        Service service = getService();
        Callback<TvodDetail> callback = new Callback<TvodDetail>() {
            @Override
            public void success(TvodDetail object, Response response) {
                listener.updateData(object);
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(TvodDetail.class, retrofitError));
            }
        };
        service.getList(params, callback);
    }

    // Get Tvod URL
    public void getTvodUrl(int position, Date curTime, String channelId, String mfCode, final Listener<ObjectResult<TvodUrl>> listener) {
        Map<String, String> params = new HashMap<>();

        // position indexes the list from getSchedules(), so getData() must be non-null and
        // position in range. This call also triggers the schedule parsing if it has not run yet.
        TvodSchedule schedule = getData().getSchedules().get(position);

        long schStartTime = schedule.getDateTime().getTime();
        // The default end is three hours after the start: 3 × 60 × 60 × 1000 = 10,800,000 ms.
        long schEndTime = schStartTime + 3 * 60 * 60 * 1000;

        // Schedules that have not started yet are not requested
        if (schStartTime > curTime.getTime()) {
            return;
        }

        // Ket thuc tai thoi gian hien tai neu chua qua 3h,
        // neu khong thi ket thuc sau 3h nhung khong qua 23:59 cung ngay
        if (curTime.getTime() < schEndTime) {
            // Within the first three hours the range ends now. For example, start 13:15 and now
            // 14:00 give et "1400" and a duration of 2,700,000 ms.
            schEndTime = curTime.getTime(); // lay thoi gian hien tai
        } else {
            // Past three hours, the end is capped at 23:59 of the start's own day. For example,
            // start 22:00 would end at 01:00 the next day, so it becomes 23:59 and the duration
            // 7,140,000 ms.
            String curDate = schedule.getDateTimeString("yyMMdd"); // Lay ngay
            String endDate = curDate + "2359";
            Date maxEndDate = DateTimeUtils.convertDateTimeStringToDate("yyMMddHHmm", endDate); // Chuoi ket thuc trong ngay
            if (schEndTime > maxEndDate.getTime()) {
                schEndTime = maxEndDate.getTime(); // Ket thuc trong ngay neu quá
            }
        }
        final String et = DateTimeUtils.convertMilisecToString("HHmm", schEndTime);
        // duration is the span in milliseconds, at most three hours, so it fits in an int. It is
        // kept for the success callback.
        final int duration = (int) (schEndTime - schStartTime);


        params.put("channel_id", channelId);
        params.put("mf_code", mfCode);
        // d and st give the schedule's start as yyMMdd and HHmm, while et holds the derived end as
        // HHmm.
        params.put("d", schedule.getDateTimeString("yyMMdd"));
        params.put("st", schedule.getDateTimeString("HHmm"));
        params.put("et", et);

        URL.addRequireParams(params);

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(URL.getUrlBase())
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setLog(new RestAdapter.Log() {
                    @Override
                    public void log(String msg) {
                        Log.i("Tvod Link", msg);
                    }
                })
                .build();
        Service service = restAdapter.create(Service.class);
        Callback<ObjectResult<TvodUrl>> callback = new Callback<ObjectResult<TvodUrl>>() {
            @Override
            public void success(ObjectResult<TvodUrl> object, Response response) {
                // Every reply reaches the listener: a null reply as null, a result code of 0 with
                // the computed duration attached to its data, and any other code unchanged so the
                // caller can read the error.
                if (object == null) {
                    Log.d("TVOD", "Return null");
                    listener.updateData(null);
                } else {
                    if (object.getResult() == 0) {
                        Log.d("TVOD", "Return success");
                        object.getData().setDuration(duration); //Them duration time

                        listener.updateData(object);
                    } else {
                        Log.d("TVOD", "Return error");
                        listener.updateData(object);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Bus.get().post(new EventRequestError(TvodDetail.class, retrofitError));
            }
        };
        service.getTvodUrl(params, callback);
    }

    /*--------------------------------------------------------------------------------------------*/

    private interface Service {
        @FormUrlEncoded
        @POST("/channel/tvod-by-channel")
        void getList(@FieldMap Map<String, String> params, Callback<TvodDetail> callback);

        @FormUrlEncoded
        @POST("/channel/tvod-play")
        void getTvodUrl(@FieldMap Map<String, String> params, Callback<ObjectResult<TvodUrl>> callback);
    }

    /**
     * Listener shared by both requests: getList supplies a TvodDetail and getTvodUrl an
     * ObjectResult<TvodUrl>.
     */
    public interface Listener<T> {
        void updateData(T data);
    }
}
