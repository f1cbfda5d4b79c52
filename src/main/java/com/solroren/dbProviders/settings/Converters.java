/*
 * Room type converters that let the settings database store values it cannot hold natively. Dates
 * become epoch milliseconds, the three enum types become their numeric ids, and Url becomes its
 * string form. Each pair converts in both directions, and every method maps null to null.
 */
package com.solroren.dbProviders.settings;

import androidx.room.TypeConverter;

import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.dbProviders.settings.print.EPrinters;
import com.solroren.dbProviders.settings.timeKeeper.ETimeKeeperEvent;
import com.solroren.swe.sync.utils.Url;

import java.util.Date;

public class Converters {

    /**
     * The Long is milliseconds since the epoch, the same unit Date.getTime writes in fromDate.
     */
    @TypeConverter
    public static Date toDate(Long timestamp) {
        return timestamp == null ? null : new Date(timestamp);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Ids are written as the enum's int id widened to Long and read back with intValue, so any id
     * the enum itself produced survives the round trip.
     */
    @TypeConverter
    public static EPrinters toEPrinters(Long id) {
        return id == null ? null : EPrinters.getById(id.intValue());
    }

    @TypeConverter
    public static Long fromEPrinters(EPrinters printer) {
        return printer == null ? null : Long.valueOf(printer.getId());
    }

    @TypeConverter
    public static DeviceType toDeviceType(Long id) {
        return id == null ? null : DeviceType.getById(id.intValue());
    }

    @TypeConverter
    public static Long fromDeviceType(DeviceType type) {
        return type == null ? null : Long.valueOf(type.getId());
    }

    @TypeConverter
    public static ETimeKeeperEvent toETimeKeeperEvent(Long id) {
        return id == null ? null : ETimeKeeperEvent.fromInt(id.intValue());
    }

    @TypeConverter
    public static Long fromETimeKeeperEvent(ETimeKeeperEvent event) {
        return event == null ? null : Long.valueOf(event.getId());
    }

    /**
     * A stored string that the Url constructor rejects is logged and read back as null instead of
     * failing the whole row load.
     */
    @TypeConverter
    public static Url toUrl(String s) {
        if (s != null) {
            try {
                return new Url(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @TypeConverter
    public static String fromUrl(Url url) {
        return url == null ? null : url.toString();
    }
}
