/*
 * Gathers a User profile from Google Fit history and the Plus current person. Each fetchUserData
 * call replaces the held User with a fresh one. It fills gender and age at once from the Plus
 * person, and fills weight and height later in a history read callback, so getUser can return a
 * profile whose weight and height are not yet set. That callback writes into the User captured
 * when the call started, so after a newer fetch, a late callback from the older one does not touch
 * the current user.
 */
package com.briterix.tsp.googlefit;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResult;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.briterix.tsp.statistics.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class UserDataFetcher {

    private static final String TAG = "UserDataFetcher";

    private static final boolean DEBUG_ENABLED = false;

    /**
     * Starts as an empty User from the constructor, so getUser never returns null.
     */
    private User user;

    UserDataFetcher(){
        user = new User();
    }

    /**
     * Takes the last point of the list as the current value; callers check for an empty list
     * first, because an empty list would give index -1 here.
     */
    private float extractLastValue(List<DataPoint> dataPointList, Field field) throws Exception{
        DataPoint dataPoint = dataPointList.get(dataPointList.size()-1);
        return dataPoint.getValue(field).asFloat();
    }

    /**
     * Takes the difference in years and subtracts one if this year's birthday has not yet come.
     * For example, with a year difference of 24, a birthday on day 15 of the current month gives
     * 23 when today is day 10. Calendar's zero-based months do not matter, because both sides use
     * them.
     */
    private int getAge(Date dateOfBirth){
        Calendar dob = Calendar.getInstance();
        dob.setTime(dateOfBirth);

        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR)-dob.get(Calendar.YEAR);

        if(today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)){
            age --;
        }else if((today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)) && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)){
            age--;
        }
        return age;
    }

    private void log(String message){
        if(DEBUG_ENABLED) {
            Log.d(TAG, message);
        }
    }

    void fetchUserData(GoogleApiClient googleApiClient){
        // fetchedUser pins this call's User for the asynchronous callback, while gender and age
        // below are written directly.
        user = new User();
        final User fetchedUser = user;
        log("---- Start fetching...");
        // --------------------------- Fetch weight and height ---------------------------
        DataReadRequest dataReadRequest = new DataReadRequest.Builder()
                .read(DataType.TYPE_WEIGHT)
                .read(DataType.TYPE_HEIGHT)
                .setTimeRange(1, System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                .build();

        PendingResult<DataReadResult> pendingResult = Fitness.HistoryApi.readData(googleApiClient, dataReadRequest);

        pendingResult.setResultCallback(new ResultCallback() {
            @Override
            public void onResult(Result res) {
                DataReadResult dataReadResult = (DataReadResult) res;
                try {
                    // Weight and height each sit in their own try block, so a failure while
                    // reading one still lets the other be set.
                    DataSet weightDataSet = dataReadResult.getDataSet(DataType.TYPE_WEIGHT);
                    List<DataPoint> dataPoints = weightDataSet.getDataPoints();
                    if (!dataPoints.isEmpty()) {
                        float weight = extractLastValue(dataPoints, Field.FIELD_WEIGHT);
                        fetchedUser.setWeight(weight);
                        log(String.format("Weight %f", weight));
                    } else {
                        log("Weight value not found");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    log("Could not extract weight do to exception " + e.getClass().getSimpleName());
                }
                try {
                    DataSet heightDataSet = dataReadResult.getDataSet(DataType.TYPE_HEIGHT);
                    List<DataPoint> dataPoints = heightDataSet.getDataPoints();
                    if (!dataPoints.isEmpty()) {
                        float height = extractLastValue(dataPoints, Field.FIELD_HEIGHT);
                        fetchedUser.setHeight(height);
                        log(String.format("Height %f", height));
                    } else {
                        log("Height value not found");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    log("Could not extract height do to exception " + e.getClass().getSimpleName());
                }

            }
        });

        // --------------------------- Fetch gender and age ---------------------------

        if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null) {
            Person person = Plus.PeopleApi.getCurrentPerson(googleApiClient);
            String birthday = person.getBirthday();
            int genderCode = person.getGender();
            User.Gender gender = User.Gender.UNKNOWN;
            // Any gender code other than male or female stays UNKNOWN.
            if (genderCode == Person.Gender.MALE) {
                gender = User.Gender.MAIL;
            } else if (genderCode == Person.Gender.FEMALE) {
                gender = User.Gender.FEMALE;
            }
            log("Fetched gender " + gender);
            user.setGender(gender);
            log("Fetched birthday " + birthday);
            // Only a non-empty birthday in yyyy-MM-dd form sets the age; a parse failure is
            // printed and the age is left unset.
            if (!TextUtils.isEmpty(birthday)) {
                try {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    Date dateOfBirth = simpleDateFormat.parse(birthday);
                    int age = getAge(dateOfBirth);
                    user.setAge(age);
                    log("Fetched age " + age);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else{
            log("Base data - no current person found");
        }
    }

    public User getUser() {
        return user;
    }
}
