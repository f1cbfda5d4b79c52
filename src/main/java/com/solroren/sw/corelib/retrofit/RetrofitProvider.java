package com.solroren.sw.corelib.retrofit;

import android.util.Log;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.retrofit.GeoNamesAPI.model.GeoNameModel;
import com.solroren.sw.corelib.retrofit.tmarapi.model.TMARTokenModel;
import com.solroren.sw.corelib.utils.SWEConfigUtil;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The HTTP services the app calls besides the sync server's own protocol: the GeoNames time zone
 * service (the true time check), the TMAR token server and the configuration repository of the
 * sync server.
 */
public class RetrofitProvider {
    private static final String TAG = RetrofitProvider.class.getSimpleName();

    private static <T> T create(String baseUrl, Class<T> service) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(service);
    }

    interface GeoNamesService {
        @GET("timezoneJSON")
        Call<GeoNameModel> getTimezone(@Query("lat") double latitude, @Query("lng") double longitude,
                                       @Query("username") String username);
    }

    interface TMARService {
        @GET("token")
        Call<TMARTokenModel> getToken(@Query("user_id") String mobileModuleUserId, @Query("os_id") String orgStructureId);
    }

    interface ConfigRepositoryService {
        @FormUrlEncoded
        @POST("ConfigRepository/DeactivatePin")
        Call<ResponseBody> deactivatePin(@Field("employeeLogin") String employeeLogin);
    }

    /** The GeoNames time zone service; its account is the "geonames_username" app switch. */
    public static class GeoNameAPI {
        private static final String BASE_URL = "http://api.geonames.org/";

        /** The local time and time zone of the point, or null when the service can't be reached. */
        public static Response<GeoNameModel> getGeoNameModel(double latitude, double longitude) {
            try {
                return create(BASE_URL, GeoNamesService.class)
                        .getTimezone(latitude, longitude, SWEConfigUtil.instance().getConfig("geonames_username"))
                        .execute();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "GeoNames not reached", e);
                return null;
            }
        }
    }

    /** The TMAR token server, whose address is preference 552. */
    public static class TMARAPI {
        public static Call<TMARTokenModel> getTokenForAuthentication(String mobileModuleUserId, String orgStructureId) {
            return create(Preferences.getObj().TMAR_REFRESH_TOKEN_SERVER.get(), TMARService.class)
                    .getToken(mobileModuleUserId, orgStructureId);
        }
    }

    /** The configuration repository of the sync server last synced with. */
    public static class ConfigRepository {
        /**
         * Tells the server that the one-time PIN of the employee has been used. Nothing is sent
         * when no http(s) sync server is known yet.
         */
        public static void deactivatePin(String employeeLogin) throws IOException {
            LastSync lastSync = SettingsDb.getLastSync().getLast();
            if (lastSync == null || lastSync.addr == null || !lastSync.addr.getScheme().startsWith("http")) {
                return;
            }
            Response<ResponseBody> response = create(lastSync.addr.toString(), ConfigRepositoryService.class)
                    .deactivatePin(employeeLogin)
                    .execute();
            if (!response.isSuccessful()) {
                throw new IOException("PIN deactivation failed: HTTP " + response.code());
            }
        }
    }
}
