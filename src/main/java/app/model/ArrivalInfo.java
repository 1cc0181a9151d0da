/*
 * Holds one vehicle's arrival record for a stop and turns its raw, mostly string fields into
 * display text and Android resource ids. Setters store values unchecked, and the getters parse
 * them again on every call. The frequency string is integer-divided by 18 to pick one of twenty
 * fill pictures. The position string decides whether a vehicle is drawn as off. Distance, duration
 * and speed strings are split on punctuation and whitespace to build Russian labels. The model
 * string gives a class from 1 to 6 through getVehicleClass, which picks the icon family in
 * getBusIcon and getVehicleIcon, while getModelIcon picks a vehicle picture from exact names,
 * substrings and variant codes; equality rests on code alone.
 */
package app.model;

import com.example.hotaru.tashtrans.R;
import com.google.android.gms.maps.model.Marker;

public class ArrivalInfo {
    /**
     * Sole identity key: equals and hashCode look only at this field, so two records with the same
     * code are equal even when their eta, position or any other field differs.
     */
    private String code;
    private String stopName;
    private boolean expired = false;
    private boolean active = false;
    private boolean selected = false;
    private String note = "";
    /**
     * Read by formatEta and getEtaIcon. Null is allowed and means unknown; each of those methods
     * maps null to its own fallback text or icon.
     */
    private Double eta;
    private String direction;
    /**
     * Decimal text read by formatDistance, isDistanceGreater, exceedsDistance and getDistanceIcon.
     * Its integer part is shown as kilometres and its first three fraction digits as metres, so
     * "1.250" shows "1 км " and "0.250" shows "250 м".
     */
    private String distance;
    /**
     * Text split on punctuation or whitespace; the first part is read as minutes and the second as
     * seconds, for example "4:10". getDurationDecimal and getDurationIcon read it without a null
     * check.
     */
    private String durationText;
    private String timeLabel;
    /**
     * Never returned as stored: getWaitFlag inverts it and needs it non-null, so it must be set
     * before that call.
     */
    private String waitFlag;
    private String model;
    /**
     * Starts as the text "9999" and is only stored and returned in this class.
     */
    private String limit = "9999";
    private String plate;
    /**
     * Integer text; getPositionValue turns null or unparseable values into 9999. Any value above
     * 100 switches the dash, vehicle and seat icons to their off state.
     */
    private String position;
    private String destination;
    /**
     * Integer text shared by every fill-level icon method, each of which divides it by 18 to pick
     * one of twenty buckets. It is parsed again on each call, never cached.
     */
    private String frequency;
    private int sequence;
    private String status;
    private String extra = "";
    /**
     * Starts at -1 and keeps that value until setIndex is called.
     */
    private Integer index = -1;
    private Integer capacity = 0;
    private int rank = 0;
    private long timestamp = 0;
    private String description = "";
    /**
     * Boxed, so setFavorite can store null and getFavorite will then return null.
     */
    private Boolean favorite = false;
    /**
     * Values 1 and 2 force the off icon in getBusIcon, getVehicleIcon and getSeatIcon, whatever
     * the position or frequency.
     */
    private int type = 0;
    private String routeNumber;
    private boolean outOfService = false;
    /**
     * Starts empty, so the resolveIcon helpers fall to their default case until a variant code is
     * set.
     */
    private String variant = "";
    private int counter = 0;
    /**
     * Numeric text parsed by getSpeedValue and cut at its first separator by formatSpeed.
     */
    private String speed;
    private String tag;
    /**
     * Map marker for this vehicle. The record only stores and returns it and never creates, moves
     * or removes it.
     */
    private Marker vehicle;

    /**
     * Chooses a picture for one exact model by variant code. Any other code, including the empty
     * default, gets the generic picture. The null check gives a null variant that same picture,
     * since a switch on a null String would throw NullPointerException.
     */
    private int resolveIconCng() {
        if (variant != null) {
            switch (variant) {
                case "20-166":
                    return R.mipmap.bus_yutong_katm;
                case "20-161":
                    return R.mipmap.bus_yutong_orhus;
                default:
                    return R.mipmap.bus_yutong_cng;
            }
        }
        return R.mipmap.bus_yutong_cng;
    }

    /**
     * Called from resolveIconByName when the model holds an "LE 60" or "LE60" token. The ten
     * listed variant codes share one alternative picture; any other code, or null, gets the same
     * fallback as the default case.
     */
    private int resolveIconFive() {

        if (variant != null) {
            switch (variant) {
                case "5-62":case "5-64":case "5-66":case "5-71":case "5-72":
                case "12-88":case "12-89":case "12-90":case "12-91":case "12-92":
                return R.mipmap.bus_golden_dragon;
                default:
                    return R.mipmap.bus_saz_le_green;
            }
        }
        return  R.mipmap.bus_saz_le_green;

    }

    /**
     * Called from getModelIcon for a single exact model name. The two listed variant codes get an
     * alternative picture; any other code, or null, gets the same fallback as the default case.
     */
    private int resolveIconFour() {
        if (variant != null) {
            switch (variant) {
                case "4-330":case "4-333":
                return R.mipmap.bus_gold_dragon_ctk;
                default:
                    return R.mipmap.bus_king_long;
            }

        }
        return  R.mipmap.bus_king_long;
    }


    /**
     * Runs a chain of case-sensitive substring tests on the given model and returns the first hit,
     * so order settles overlaps. Upper- and lower-case spellings are separate tests because
     * contains does not ignore case. A string that matches nothing gets bus_marshrutka, and a null
     * argument throws NullPointerException at the first contains.
     */
    public int resolveIconByName(String model) {
        if (model.contains("LIAZ")) return R.mipmap.bus_liaz;
        else if (model.contains("STAR")) {
            return R.mipmap.bus_bud_avto;
        } else if (model.contains("Yutong")) {
            return R.mipmap.bus_yutong;
        } else if (model.contains("Gazelle")) {
            return R.mipmap.bus_bus_gazelle;
        } else if (model.contains("star")) {
            return R.mipmap.bus_bud_avto;
        }else if (model.contains("berland")) {
            return R.mipmap.bus_olymp;
        }else if (model.contains("ercedes")) {
            return R.mipmap.bus_mercedes;
        } else if (model.contains("Benz")) {
            return R.mipmap.bus_mercedes;
        } else if (model.contains("LF")) {
            return R.mipmap.bus_mercedes;
        } else if (model.contains("ерс")) {
            return R.mipmap.bus_mercedes;
        } else if (model.contains("электр")) {
            return R.mipmap.bus_electro;
        } else if (model.contains("lectro")) {
            return R.mipmap.bus_electro;
        } else if (model.contains("elect")) {
            return R.mipmap.bus_electro;
        } else if (model.contains("Lotos")) {
            return R.mipmap.bus_lotos;
        } else if (model.contains("MAN")) {
            return R.mipmap.bus_man;
        } else if (model.contains("LE 60") || model.contains("LE60")) {
            return resolveIconFive();
        } else if (model.contains("LE")) {
            return R.mipmap.bus_saz_le_green;
        } else if (model.contains("HC40")) {
            return R.mipmap.bus_marshrutka;
        } else if (model.contains("NP37")) {
            return R.mipmap.bus_marshrutka;
        } else if (model.contains("saz") || model.contains("SAZ")) {
            return R.mipmap.bus_saz_le_green;
        }else {
            return R.mipmap.bus_marshrutka;
        }
    }


    /**
     * Maps the value onto fixed text bands with strict less-than tests in ascending order, so each
     * upper bound belongs to the next band. For example 0.3 gives "1 мин", 1.6 gives "5-6 мин" and
     * 41.5 gives "126 мин". Null gives "Неизвестно", negative values give "<1 мин", and 42 or more
     * gives "> 2 часов"; NaN fails every comparison and also ends there.
     */
    public static String formatEta(Double e) {
        if (e == null) return "Неизвестно";
        else if(e < 0.3) return "<1 мин";
        else if(e < 0.6) return "1 мин";
        else if(e < 0.9) return "2 мин";
        else if(e < 1.2) return "3 мин";
        else if(e < 1.5) return "4 мин";
        else if(e < 1.8) return "5-6 мин";
        else if(e < 2.5) return "6-8 мин";
        else if(e < 3) return "8-10 мин";
        else if(e < 4) return "10-12 мин";
        else if(e < 5) return "12-15 мин";
        else if(e < 6) return "15-18 мин";
        else if(e < 7) return "21 мин";
        else if(e < 8) return "25 мин";
        else if(e < 9) return "28 мин";
        else if(e < 10) return "32 мин";
        else if(e < 11) return "35 мин";
        else if(e < 12) return "38 мин";
        else if(e < 13) return "41 мин";
        else if(e < 14) return "44 мин";
        else if(e < 15) return "46 мин";
        else if(e < 16) return "48 мин";
        else if(e < 17) return "52 мин";
        else if(e < 18) return "54 мин";
        else if(e < 19) return "58 мин";
        else if(e < 20) return "66 мин";
        else if(e < 22) return "72 мин";
        else if(e < 24) return "78 мин";
        else if(e < 26) return "84 мин";
        else if(e < 28) return "90 мин";
        else if(e < 30) return "96 мин";
        else if(e < 32) return "102 мин";
        else if(e < 34) return "107 мин";
        else if(e < 36) return "112 мин";
        else if(e < 38) return "117 мин";
        else if(e < 41) return "122 мин";
        else if(e < 42) return "126 мин";
        else return "> 2 часов";
    }

    public Double getEta() {
        return this.eta;
    }

    public void setDurationText(String t) {
        this.durationText = t;
    }

    public String getDestination() {
        return this.destination;
    }

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }

    public String getStopName() {
        return this.stopName;
    }

    /**
     * Stored as raw text; it is parsed on each getPositionValue call, not here.
     */
    public void setPosition(String p) {
        this.position = p;
    }


    // one icon per vehicle class and per bucket of 18 units of the frequency value
    public int getBusIcon() {
        // The off test runs before any class test, so an off vehicle's frequency is never parsed.
        // An unset or non-numeric position becomes 9999 through getPositionValue, which is above
        // 100, so such a record gets dash_off.
        if (this.isOutOfService() || this.getPositionValue() > 100 || this.getType() == 1 || this.getType() == 2 ) return R.mipmap.dash_off;
        else if( this.getVehicleClass() == 1) {
            // Integer division truncates toward zero: "40" gives 2 and "359" gives 19, the last
            // case, and "-5" also gives 0. A frequency of "360" or more gives 20 or more and drops
            // to the return after the switch. A null or non-numeric frequency throws
            // NumberFormatException.
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.dash_empty_ac_0;
                case 1:
                    return R.mipmap.dash_empty_ac_1;
                case 2:
                    return R.mipmap.dash_empty_ac_2;
                case 3:
                    return R.mipmap.dash_empty_ac_3;
                case 4:
                    return R.mipmap.dash_empty_ac_4;
                case 5:
                    return R.mipmap.dash_empty_ac_5;
                case 6:
                    return R.mipmap.dash_empty_ac_6;
                case 7:
                    return R.mipmap.dash_empty_ac_7;
                case 8:
                    return R.mipmap.dash_empty_ac_8;
                case 9:
                    return R.mipmap.dash_empty_ac_9;
                case 10:
                    return R.mipmap.dash_empty_ac_10;
                case 11:
                    return R.mipmap.dash_empty_ac_11;
                case 12:
                    return R.mipmap.dash_empty_ac_12;
                case 13:
                    return R.mipmap.dash_empty_ac_13;
                case 14:
                    return R.mipmap.dash_empty_ac_14;
                case 15:
                    return R.mipmap.dash_empty_ac_15;
                case 16:
                    return R.mipmap.dash_empty_ac_16;
                case 17:
                    return R.mipmap.dash_empty_ac_17;
                case 18:
                    return R.mipmap.dash_empty_ac_18;
                case 19:
                    return R.mipmap.dash_empty_ac_19;

            }
            // Buckets outside 0 to 19, meaning a frequency at or above 360 or below -17, show this
            // class's empty picture.
            return R.mipmap.dash_empty_ac_0;
        } else if( this.getVehicleClass() == 2) {
            // Same 18-unit bucketing as class 1, mapped to the dash_empty family.
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.dash_empty_0;
                case 1:
                    return R.mipmap.dash_empty_1;
                case 2:
                    return R.mipmap.dash_empty_2;
                case 3:
                    return R.mipmap.dash_empty_3;
                case 4:
                    return R.mipmap.dash_empty_4;
                case 5:
                    return R.mipmap.dash_empty_5;
                case 6:
                    return R.mipmap.dash_empty_6;
                case 7:
                    return R.mipmap.dash_empty_7;
                case 8:
                    return R.mipmap.dash_empty_8;
                case 9:
                    return R.mipmap.dash_empty_9;
                case 10:
                    return R.mipmap.dash_empty_10;
                case 11:
                    return R.mipmap.dash_empty_11;
                case 12:
                    return R.mipmap.dash_empty_12;
                case 13:
                    return R.mipmap.dash_empty_13;
                case 14:
                    return R.mipmap.dash_empty_14;
                case 15:
                    return R.mipmap.dash_empty_15;
                case 16:
                    return R.mipmap.dash_empty_16;
                case 17:
                    return R.mipmap.dash_empty_17;
                case 18:
                    return R.mipmap.dash_empty_18;
                case 19:
                    return R.mipmap.dash_empty_19;

            }
            return R.mipmap.dash_empty_0;
        } else if( this.getVehicleClass() == 3) {
            // Same bucketing, mapped to the dash_empty_cng family.
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.dash_empty_cng_0;
                case 1:
                    return R.mipmap.dash_empty_cng_1;
                case 2:
                    return R.mipmap.dash_empty_cng_2;
                case 3:
                    return R.mipmap.dash_empty_cng_3;
                case 4:
                    return R.mipmap.dash_empty_cng_4;
                case 5:
                    return R.mipmap.dash_empty_cng_5;
                case 6:
                    return R.mipmap.dash_empty_cng_6;
                case 7:
                    return R.mipmap.dash_empty_cng_7;
                case 8:
                    return R.mipmap.dash_empty_cng_8;
                case 9:
                    return R.mipmap.dash_empty_cng_9;
                case 10:
                    return R.mipmap.dash_empty_cng_10;
                case 11:
                    return R.mipmap.dash_empty_cng_11;
                case 12:
                    return R.mipmap.dash_empty_cng_12;
                case 13:
                    return R.mipmap.dash_empty_cng_13;
                case 14:
                    return R.mipmap.dash_empty_cng_14;
                case 15:
                    return R.mipmap.dash_empty_cng_15;
                case 16:
                    return R.mipmap.dash_empty_cng_16;
                case 17:
                    return R.mipmap.dash_empty_cng_17;
                case 18:
                    return R.mipmap.dash_empty_cng_18;
                case 19:
                    return R.mipmap.dash_empty_cng_19;

            }
            return R.mipmap.dash_empty_cng_0;
        } else if( this.getVehicleClass() == 4) {
            // Class 4 comes either from one exact model or from an "LE" substring in
            // getVehicleClass; buckets use the same 18-unit rule.
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.dash_empty_small_0;
                case 1:
                    return R.mipmap.dash_empty_small_1;
                case 2:
                    return R.mipmap.dash_empty_small_2;
                case 3:
                    return R.mipmap.dash_empty_small_3;
                case 4:
                    return R.mipmap.dash_empty_small_4;
                case 5:
                    return R.mipmap.dash_empty_small_5;
                case 6:
                    return R.mipmap.dash_empty_small_6;
                case 7:
                    return R.mipmap.dash_empty_small_7;
                case 8:
                    return R.mipmap.dash_empty_small_8;
                case 9:
                    return R.mipmap.dash_empty_small_9;
                case 10:
                    return R.mipmap.dash_empty_small_10;
                case 11:
                    return R.mipmap.dash_empty_small_11;
                case 12:
                    return R.mipmap.dash_empty_small_12;
                case 13:
                    return R.mipmap.dash_empty_small_13;
                case 14:
                    return R.mipmap.dash_empty_small_14;
                case 15:
                    return R.mipmap.dash_empty_small_15;
                case 16:
                    return R.mipmap.dash_empty_small_16;
                case 17:
                    return R.mipmap.dash_empty_small_17;
                case 18:
                    return R.mipmap.dash_empty_small_18;
                case 19:
                    return R.mipmap.dash_empty_small_19;

            }
            return R.mipmap.dash_empty_small_0;
        } else if( this.getVehicleClass() == 5) {
            // Classes 5 and 6 come only from exact-string cases in getVehicleClass, so models
            // matched by substring never reach this branch or the next.
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.dash_empty_medium_0;
                case 1:
                    return R.mipmap.dash_empty_medium_1;
                case 2:
                    return R.mipmap.dash_empty_medium_2;
                case 3:
                    return R.mipmap.dash_empty_medium_3;
                case 4:
                    return R.mipmap.dash_empty_medium_4;
                case 5:
                    return R.mipmap.dash_empty_medium_5;
                case 6:
                    return R.mipmap.dash_empty_medium_6;
                case 7:
                    return R.mipmap.dash_empty_medium_7;
                case 8:
                    return R.mipmap.dash_empty_medium_8;
                case 9:
                    return R.mipmap.dash_empty_medium_9;
                case 10:
                    return R.mipmap.dash_empty_medium_10;
                case 11:
                    return R.mipmap.dash_empty_medium_11;
                case 12:
                    return R.mipmap.dash_empty_medium_12;
                case 13:
                    return R.mipmap.dash_empty_medium_13;
                case 14:
                    return R.mipmap.dash_empty_medium_14;
                case 15:
                    return R.mipmap.dash_empty_medium_15;
                case 16:
                    return R.mipmap.dash_empty_medium_16;
                case 17:
                    return R.mipmap.dash_empty_medium_17;
                case 18:
                    return R.mipmap.dash_empty_medium_18;
                case 19:
                    return R.mipmap.dash_empty_medium_19;

            }
            return R.mipmap.dash_empty_medium_0;
        } else if( this.getVehicleClass() == 6) {
            // Same bucketing as the other classes, mapped to the dash_empty_yutong family;
            // out-of-range buckets fall to its 0 picture.
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.dash_empty_yutong_0;
                case 1:
                    return R.mipmap.dash_empty_yutong_1;
                case 2:
                    return R.mipmap.dash_empty_yutong_2;
                case 3:
                    return R.mipmap.dash_empty_yutong_3;
                case 4:
                    return R.mipmap.dash_empty_yutong_4;
                case 5:
                    return R.mipmap.dash_empty_yutong_5;
                case 6:
                    return R.mipmap.dash_empty_yutong_6;
                case 7:
                    return R.mipmap.dash_empty_yutong_7;
                case 8:
                    return R.mipmap.dash_empty_yutong_8;
                case 9:
                    return R.mipmap.dash_empty_yutong_9;
                case 10:
                    return R.mipmap.dash_empty_yutong_10;
                case 11:
                    return R.mipmap.dash_empty_yutong_11;
                case 12:
                    return R.mipmap.dash_empty_yutong_12;
                case 13:
                    return R.mipmap.dash_empty_yutong_13;
                case 14:
                    return R.mipmap.dash_empty_yutong_14;
                case 15:
                    return R.mipmap.dash_empty_yutong_15;
                case 16:
                    return R.mipmap.dash_empty_yutong_16;
                case 17:
                    return R.mipmap.dash_empty_yutong_17;
                case 18:
                    return R.mipmap.dash_empty_yutong_18;
                case 19:
                    return R.mipmap.dash_empty_yutong_19;

            }
            return R.mipmap.dash_empty_yutong_0;
        }
        return R.mipmap.dash_default;

    }

    /**
     * Accepts null, and getIndex will then return null instead of the -1 default.
     */
    public void setIndex(Integer i) {
        this.index = i;
    }

    public Marker getVehicle() {
        return this.vehicle;
    }



    /**
     * Uses the same 18-unit bucket as the dash icons, mapped to row-1 seat pictures; buckets
     * outside 0 to 19 give dash_empty. When called through getSeatIcon(1) the off test runs first,
     * but a direct call skips it and always parses frequency.
     */
    public int getSeatIconRow1() {
        Integer freq = (Integer.valueOf(this.frequency) / 18);
        switch (freq) {
            case 0:
                return R.mipmap.seat_row_1_0;
            case 1:
                return R.mipmap.seat_row_1_1;
            case 2:
                return R.mipmap.seat_row_1_2;
            case 3:
                return R.mipmap.seat_row_1_3;
            case 4:
                return R.mipmap.seat_row_1_4;
            case 5:
                return R.mipmap.seat_row_1_5;
            case 6:
                return R.mipmap.seat_row_1_6;
            case 7:
                return R.mipmap.seat_row_1_7;
            case 8:
                return R.mipmap.seat_row_1_8;
            case 9:
                return R.mipmap.seat_row_1_9;
            case 10:
                return R.mipmap.seat_row_1_10;
            case 11:
                return R.mipmap.seat_row_1_11;
            case 12:
                return R.mipmap.seat_row_1_12;
            case 13:
                return R.mipmap.seat_row_1_13;
            case 14:
                return R.mipmap.seat_row_1_14;
            case 15:
                return R.mipmap.seat_row_1_15;
            case 16:
                return R.mipmap.seat_row_1_16;
            case 17:
                return R.mipmap.seat_row_1_17;
            case 18:
                return R.mipmap.seat_row_1_18;
            case 19:
                return R.mipmap.seat_row_1_19;

        }
        return R.mipmap.dash_empty;
    }

    public String getStatus() {
        // Returns a placeholder text while status is null, so callers never receive null from
        // here.
        if(this.status == null) return "Определяем...";
        else return this.status;
    }

    /**
     * Row-2 variant of the same bucket lookup; for example frequency "54" gives 54 / 18 = 3 and
     * seat_row_2_3.
     */
    public int getSeatIconRow2() {
        Integer freq = (Integer.valueOf(this.frequency) / 18);
        switch (freq) {
            case 0:
                return R.mipmap.seat_row_2_0;
            case 1:
                return R.mipmap.seat_row_2_1;
            case 2:
                return R.mipmap.seat_row_2_2;
            case 3:
                return R.mipmap.seat_row_2_3;
            case 4:
                return R.mipmap.seat_row_2_4;
            case 5:
                return R.mipmap.seat_row_2_5;
            case 6:
                return R.mipmap.seat_row_2_6;
            case 7:
                return R.mipmap.seat_row_2_7;
            case 8:
                return R.mipmap.seat_row_2_8;
            case 9:
                return R.mipmap.seat_row_2_9;
            case 10:
                return R.mipmap.seat_row_2_10;
            case 11:
                return R.mipmap.seat_row_2_11;
            case 12:
                return R.mipmap.seat_row_2_12;
            case 13:
                return R.mipmap.seat_row_2_13;
            case 14:
                return R.mipmap.seat_row_2_14;
            case 15:
                return R.mipmap.seat_row_2_15;
            case 16:
                return R.mipmap.seat_row_2_16;
            case 17:
                return R.mipmap.seat_row_2_17;
            case 18:
                return R.mipmap.seat_row_2_18;
            case 19:
                return R.mipmap.seat_row_2_19;

        }
        return R.mipmap.dash_empty;
    }

    public String getPlate() {
        // Returns "-" for a missing plate instead of null, so it can go straight into a text view.
        if(this.plate == null) return "-";
        else return this.plate;
    }

    /**
     * Row-3 variant of the bucket lookup; a null or non-numeric frequency throws
     * NumberFormatException, as in the other rows.
     */
    public int getSeatIconRow3() {
        Integer freq = (Integer.valueOf(this.frequency) / 18);
        switch (freq) {
            case 0:
                return R.mipmap.seat_row_3_0;
            case 1:
                return R.mipmap.seat_row_3_1;
            case 2:
                return R.mipmap.seat_row_3_2;
            case 3:
                return R.mipmap.seat_row_3_3;
            case 4:
                return R.mipmap.seat_row_3_4;
            case 5:
                return R.mipmap.seat_row_3_5;
            case 6:
                return R.mipmap.seat_row_3_6;
            case 7:
                return R.mipmap.seat_row_3_7;
            case 8:
                return R.mipmap.seat_row_3_8;
            case 9:
                return R.mipmap.seat_row_3_9;
            case 10:
                return R.mipmap.seat_row_3_10;
            case 11:
                return R.mipmap.seat_row_3_11;
            case 12:
                return R.mipmap.seat_row_3_12;
            case 13:
                return R.mipmap.seat_row_3_13;
            case 14:
                return R.mipmap.seat_row_3_14;
            case 15:
                return R.mipmap.seat_row_3_15;
            case 16:
                return R.mipmap.seat_row_3_16;
            case 17:
                return R.mipmap.seat_row_3_17;
            case 18:
                return R.mipmap.seat_row_3_18;
            case 19:
                return R.mipmap.seat_row_3_19;

        }
        return R.mipmap.dash_empty;
    }

    /**
     * Only NumberFormatException is caught: a speed such as "fast" prints the exception and
     * returns 10.0 as if it were a measured speed.
     */
    public Double getSpeedValue() {
        try {
            return Double.valueOf(this.speed);
        } catch (NumberFormatException e) {
            System.out.println(e);
            return 10.0;
        }

    }

    /**
     * Row-4 variant of the bucket lookup; frequency "360" gives bucket 20, which no case lists, so
     * it returns dash_empty.
     */
    public int getSeatIconRow4() {
        Integer freq = (Integer.valueOf(this.frequency) / 18);
        switch (freq) {
            case 0:
                return R.mipmap.seat_row_4_0;
            case 1:
                return R.mipmap.seat_row_4_1;
            case 2:
                return R.mipmap.seat_row_4_2;
            case 3:
                return R.mipmap.seat_row_4_3;
            case 4:
                return R.mipmap.seat_row_4_4;
            case 5:
                return R.mipmap.seat_row_4_5;
            case 6:
                return R.mipmap.seat_row_4_6;
            case 7:
                return R.mipmap.seat_row_4_7;
            case 8:
                return R.mipmap.seat_row_4_8;
            case 9:
                return R.mipmap.seat_row_4_9;
            case 10:
                return R.mipmap.seat_row_4_10;
            case 11:
                return R.mipmap.seat_row_4_11;
            case 12:
                return R.mipmap.seat_row_4_12;
            case 13:
                return R.mipmap.seat_row_4_13;
            case 14:
                return R.mipmap.seat_row_4_14;
            case 15:
                return R.mipmap.seat_row_4_15;
            case 16:
                return R.mipmap.seat_row_4_16;
            case 17:
                return R.mipmap.seat_row_4_17;
            case 18:
                return R.mipmap.seat_row_4_18;
            case 19:
                return R.mipmap.seat_row_4_19;

        }
        return R.mipmap.dash_empty;
    }

    public String getTimeLabel() {
        return this.timeLabel;
    }

    /**
     * Row-5 variant of the bucket lookup, with the same dash_empty result for out-of-range
     * buckets.
     */
    public int getSeatIconRow5() {
        Integer freq = (Integer.valueOf(this.frequency) / 18);
        switch (freq) {
            case 0:
                return R.mipmap.seat_row_5_0;
            case 1:
                return R.mipmap.seat_row_5_1;
            case 2:
                return R.mipmap.seat_row_5_2;
            case 3:
                return R.mipmap.seat_row_5_3;
            case 4:
                return R.mipmap.seat_row_5_4;
            case 5:
                return R.mipmap.seat_row_5_5;
            case 6:
                return R.mipmap.seat_row_5_6;
            case 7:
                return R.mipmap.seat_row_5_7;
            case 8:
                return R.mipmap.seat_row_5_8;
            case 9:
                return R.mipmap.seat_row_5_9;
            case 10:
                return R.mipmap.seat_row_5_10;
            case 11:
                return R.mipmap.seat_row_5_11;
            case 12:
                return R.mipmap.seat_row_5_12;
            case 13:
                return R.mipmap.seat_row_5_13;
            case 14:
                return R.mipmap.seat_row_5_14;
            case 15:
                return R.mipmap.seat_row_5_15;
            case 16:
                return R.mipmap.seat_row_5_16;
            case 17:
                return R.mipmap.seat_row_5_17;
            case 18:
                return R.mipmap.seat_row_5_18;
            case 19:
                return R.mipmap.seat_row_5_19;

        }
        return R.mipmap.dash_empty;
    }

    /**
     * Joins the first two parts of durationText with a dot, so "3:45" becomes "3.45" and "12 07"
     * becomes "12.07". The text is joined as is, not converted to decimal minutes. A value with no
     * separator, such as "3", returns "0".
     */
    public String getDurationDecimal() {
        StringBuilder sb = new StringBuilder();
        // The pattern splits on any single Unicode punctuation character or a space, tab, newline
        // or carriage return. Two separators in a row leave an empty part, so "3::45" gives "3.".
        String[] split = this.durationText.split("[\\p{P} \\t\\n\\r]");
        if ( split.length > 1 ) {
            sb.append( ( split[0] + "." + split[1]) );
            return sb.toString();
        }
        else {
            return "0";
        }
    }

    /**
     * Check icon while selected, pin icon otherwise, matching the two icons getDistanceIcon
     * returns.
     */
    public int getSelectionIcon() {
        if(this.isSelected()) return  R.mipmap.ic_check_small;
        else return R.mipmap.ic_pin_drop_small;
    }
    /**
     * Keeps only what comes before the first separator, without rounding, so "42.7" shows "42
     * км/ч". A null speed returns null instead of text.
     */
    public String formatSpeed() {
        if (this.speed == null) return null;
        String[] split = this.speed.split("[\\p{P} \\t\\n\\r]");
        String text = split[0] + " км/ч";
        return text;
    }

    /**
     * Shows seconds when the minutes part is exactly "0", so "0:35" gives "35 сек". Otherwise it
     * shows only minutes, so "4:10" gives "4 мин " with a trailing space. The seconds branch reads
     * split[1], so a zero value needs a seconds part after a separator.
     */
    public String formatDuration() {
        if (this.durationText == null) return null;
        String[] split = this.durationText.split("[\\p{P} \\t\\n\\r]");
        String text = "";
        if ( split[0].equals("0") ) {
           text = split[1] + " сек";
        } else {
            text = split[0] + " мин ";
        }
        return text;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getPosition() {
        return this.position;
    }

    public Integer getIndex() {
        return this.index;
    }

    /**
     * True when the given number is strictly larger than the stored distance, for example s "1.5"
     * against distance "0.8". Both strings must parse as Java doubles, so a comma decimal such as
     * "0,8" throws NumberFormatException.
     */
    public boolean isDistanceGreater(String s) {
        return Double.valueOf(s) > Double.valueOf(this.distance);
    }

    /**
     * Case-sensitive and limited to this one spelling, unlike the substring chains elsewhere. A
     * null model gives false instead of throwing.
     */
    public boolean isElectro() {
        return this.model != null && this.model.contains("Electro");
    }

    public boolean isOutOfService() {
        return this.outOfService;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Goes through getModel, so a model stored as the text "null" becomes "" and, matching
     * nothing, ends in class 2. Exact strings are tried first; a null model makes the String
     * switch throw NullPointerException. Every path returns a number from 1 to 6, which is the
     * whole range the icon methods dispatch on.
     */
    public int getVehicleClass() {
        String model = this.getModel();
        switch (model) {
            case "Mercedes-Benz Conecto Low Floor":
                return 1;
            case "Isuzu NP 37":
                return 2;
            case "Mercedes-Benz O345 Conecto C":
                return 2;
            case "MAN A22 CNG":
                return 3;
            case "SAZ LE 60":
                return 4;
            case "King Long":
                return 5;
            case "Yutong CNG":
                return 6;
            case "Mercedes-Benz Conecto Low Floor Mercedes-Benz Conecto Low Floor":
                 return 1;
            case "Isuzu Isuzu":
                 return 2;
            case "Мерседенс-Бенц Mercedes-Benz":
                 return 1;
            case "Mercedes-Benz Conecto Low Floor Mercedes-Benz":
                return 1;
            case "Мерседенс- Бенц Mercedes-Benz":
                return 1;
            case "Мерседес-Бенц Mercedes-Benz":
                return 1;
            default:
                // Reached by any string not listed above. The tests run top to bottom and the
                // first hit wins, so a string holding both "LF" and "LE" is class 1, and a string
                // matching none is class 2.
                if(model.contains("LIAZ")) return 1;
                else if(model.contains("ercedes")) return 1;
                else if(model.contains("lectro")) return 1;
                else if(model.contains("elect")) return 1;
                else if(model.contains("электр")) return 1;
                else if(model.contains("Benz")) return 1;
                else if(model.contains("LF")) return 1;
                else if(model.contains("ерс")) return 1;
                else if(model.contains("LE")) return 4;
                else if(model.contains("Lotos")) return 1;
                else if(model.contains("MAN")) return 3;
                else return 2;

        }
    }

    public void setCapacity(Integer capacity) {
        this.capacity = capacity;
    }

    public int getRank() {
        return this.rank;
    }

    /**
     * Not validated here; a non-numeric value fails only later, when an icon method parses it.
     */
    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    /**
     * Same strict comparison and parsing rules as isDistanceGreater; equal values give false.
     */
    public boolean exceedsDistance(String s) {
        return Double.valueOf(s) > Double.valueOf(this.distance);
    }

    public void setSequence(int index) {
        this.sequence = index;
    }

    /**
     * Strict bands: below 1.5 gives the full icon, 1.5 up to 3.0 gives timer_3, then under 6.0
     * timer_6 and under 10.0 timer_10. Ten or more, or NaN, gives timer_10p, and null gives
     * ic_dash_eta.
     */
    public int getEtaIcon() {
        if (this.eta == null ) return R.mipmap.ic_dash_eta;
        else if (this.eta < 1.5 ) return R.mipmap.ic_dash_eta_full;
        else if(this.eta < 3.0) return R.mipmap.timer_3;
        else if (this.eta < 6.0 ) return R.mipmap.timer_6;
        else if (this.eta < 10.0 ) return R.mipmap.timer_10;
        else return R.mipmap.timer_10p;
    }
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * previous selects the seat row from 1 to 5; any other number gives dash_empty. The off test
     * matches getBusIcon's but returns bus_out, and because it runs first an off vehicle needs no
     * valid frequency.
     */
    public int getSeatIcon(int previous) {

        if (this.isOutOfService() || this.getPositionValue() > 100 || this.getType() == 1 || this.getType() == 2) return R.mipmap.bus_out;

        if (previous == 1) return this.getSeatIconRow1();
        else if (previous == 2) return this.getSeatIconRow2();
        else if (previous == 3) return this.getSeatIconRow3();
        else if (previous == 4) return this.getSeatIconRow4();
        else if (previous == 5) return this.getSeatIconRow5();
        return R.mipmap.dash_empty;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Compares only code, in step with hashCode, so records with equal codes collapse into one
     * entry in a HashSet or as a HashMap key. A subclass instance never equals a base-class
     * instance because the runtime classes must match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ArrivalInfo that = (ArrivalInfo) obj;
        return code != null ? code.equals(that.code) : that.code == null;
    }

    /**
     * Maps the literal text "null" to an empty string but passes a real null through unchanged.
     */
    public String getModel() {
        if(this.model != null && this.model.equals("null")) return "";
        return this.model;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    /**
     * Returns a color resource id rather than a drawable, chosen by the minutes part. "5:59" gives
     * colorStatusWaitInfo, "6:00" to "19:59" give the warning color, and 20 or more gives the
     * danger color. "4.5" reads as 4, but an empty or non-integer first part throws
     * NumberFormatException.
     */
    public int getDurationIcon() {
        String[] splitted = this.durationText.split("[\\p{P} \\t\\n\\r]");
        Integer duration = Integer.valueOf(splitted[0]);
        if (duration < 6) return R.color.colorStatusWaitInfo;
        else if (duration < 20) return R.color.colorStatusWarningInfo;
        else return R.color.colorStatusDangerInfo;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Integer getCapacity() {
        return this.capacity;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    /**
     * A null code hashes to 0, in line with equals treating two null codes as equal.
     */
    @Override
    public int hashCode() {
        return code != null ? code.hashCode() : 0;
    }

    public String getFrequency() {
        return this.frequency;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSequence() {
        return this.sequence;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * A zero integer part shows metres from the first three fraction digits, so "0.452" gives "452
     * м" and "0.0451" gives "045 м". A lone "0" gives "0 м". Any other value shows only whole
     * kilometres without rounding, so "3.9" gives "3 км ". The metre branch needs at least three
     * fraction digits, because substring(0, 3) throws on shorter parts.
     */
    public String formatDistance() {
        if (this.distance == null) return null;
        String[] split = this.distance.split("[\\p{P} \\t\\n\\r]");
        // The length test keeps a lone "0" out of this branch, which would otherwise index a
        // missing split[1].
        if (split[0].equals("0") && split.length > 1) {
            String text = split[1].substring(0, 3) + " м";
            return text;
        } else if(split[0].equals("0") && split.length == 1) {
            String text = "0 м";
            return text;
        }else {
            String text = split[0] + " км ";
            return text;

        }
    }

    /**
     * Null is accepted; the resolveIcon helpers then return the same picture as for an unknown
     * code.
     */
    public void setVariant(String variant) {
        this.variant = variant;
    }

    public Boolean getFavorite() {
        return this.favorite;
    }

    public void setWaitFlag(String free) {
        this.waitFlag = free;
    }

    public void setOutOfService(boolean outOfService) {
        this.outOfService = outOfService;
    }

    // like formatDistance, but leading zeros of the metre value are dropped
    public String formatDistanceTrimmed(String kmText) {
        // Works on the argument, not the distance field. "0.045" first becomes "045 м" and the
        // loop then drops its leading zero to give "45 м". The kilometre and lone-zero branches
        // return the same text formatDistance would.
        if (kmText == null) return null;
        String[] split = kmText.split("[\\p{P} \\t\\n\\r]");
        if (split[0].equals("0") && split.length > 1) {
            String text = split[1].substring(0, 3) + " м";
            StringBuilder builder = new StringBuilder();
            if(text != null) {
                char[] chars = text.toCharArray();
                boolean found = false;
                for (int i = 0; i < chars.length; i++) {
                    // found switches on at the first character that is not '0' and then keeps
                    // every later character, so "0.100" keeps its inner zeros as "100 м" and the
                    // space before the unit survives.
                    if (found || chars[i] != '0') {
                        found = true;
                        builder.append(chars[i]);
                    }
                }
            }
            return builder.toString();
        } else if(split[0].equals("0") && split.length == 1) {
            String text = "0 м";
            return text;
        }else {
            String text = split[0] + " км ";
            return text;

        }
    }

    /**
     * Null is allowed and is shown as unknown by formatEta and getEtaIcon.
     */
    public void setEta(Double eta) {
        this.eta = eta;
    }

    public String getLimit() {
        return this.limit;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getNote() {
        return this.note;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }


    public String getDirection() {
        return this.direction;
    }

    public void setVehicle(Marker vehicle) {
        this.vehicle = vehicle;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Storing null brings back the placeholder text from getStatus.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getCode() {
        return this.code;
    }

    /**
     * Storing null makes getPlate return "-".
     */
    public void setPlate(String plate) {
        this.plate = plate;
    }

    /**
     * Tries exact model strings first; two of them are refined by variant through resolveIconFour
     * and resolveIconCng, and the rest fall to resolveIconByName. It reads the field directly, not
     * through getModel, so a stored "null" text matches no substring and gets bus_marshrutka. A
     * real null model throws NullPointerException at the first equals.
     */
    public int getModelIcon() {
        if (this.model.equals("Mercedes-Benz Conecto Low Floor")) return R.mipmap.bus_mercedes;
        else if (this.model.equals("Yutong Electro")) {
            return R.mipmap.bus_yutong_elektro;
        } else if (this.model.equals("King Long")) {
            return resolveIconFour();
        } else if (this.model.equals("Yutong CNG")) {
            return resolveIconCng();
        } else if (this.model.equals("Isuzu NP 37")) {
            return R.mipmap.bus_marshrutka;
        } else if (this.model.equals("Mercedes-Benz O345 Conecto C")) {
            return R.mipmap.bus_conecto;
        } else if (this.model.equals("MAN A22 CNG")) {
            return R.mipmap.bus_man;
        } else if (this.model.equals("SAZ LE 60")) {
            return R.mipmap.bus_saz_le_green;
        } else {
            return resolveIconByName(this.model);
        }
    }


    public void setTimeLabel(String timeLabel) {
        this.timeLabel = timeLabel;
    }

    /**
     * Same strict comparison as isDistanceGreater: check icon when s is larger than the distance,
     * pin icon otherwise, including when the two are equal.
     */
    public int getDistanceIcon(String s) {
        if (Double.valueOf(s) > Double.valueOf(this.distance)) return R.mipmap.ic_check_small;
        else return R.mipmap.ic_pin_drop_small;
    }

    public void setRouteNumber(String routeNumber) {
        this.routeNumber = routeNumber;
    }

    /**
     * Mirrors getBusIcon's off test and class dispatch but returns the bus_empty family. As there,
     * the off test returns before frequency is parsed, and getVehicleClass needs a non-null model.
     */
    public int getVehicleIcon() {
        if (this.isOutOfService() || this.getPositionValue() > 100 || this.getType() == 1 || this.getType() == 2) return R.mipmap.dash_off;
        else if( this.getVehicleClass() == 1) {
            // For example, frequency "100" gives 100 / 18 = 5 and bus_empty_ac_5; "17" still gives
            // bucket 0.
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.bus_empty_ac_0;
                case 1:
                    return R.mipmap.bus_empty_ac_1;
                case 2:
                    return R.mipmap.bus_empty_ac_2;
                case 3:
                    return R.mipmap.bus_empty_ac_3;
                case 4:
                    return R.mipmap.bus_empty_ac_4;
                case 5:
                    return R.mipmap.bus_empty_ac_5;
                case 6:
                    return R.mipmap.bus_empty_ac_6;
                case 7:
                    return R.mipmap.bus_empty_ac_7;
                case 8:
                    return R.mipmap.bus_empty_ac_8;
                case 9:
                    return R.mipmap.bus_empty_ac_9;
                case 10:
                    return R.mipmap.bus_empty_ac_10;
                case 11:
                    return R.mipmap.bus_empty_ac_11;
                case 12:
                    return R.mipmap.bus_empty_ac_12;
                case 13:
                    return R.mipmap.bus_empty_ac_13;
                case 14:
                    return R.mipmap.bus_empty_ac_14;
                case 15:
                    return R.mipmap.bus_empty_ac_15;
                case 16:
                    return R.mipmap.bus_empty_ac_16;
                case 17:
                    return R.mipmap.bus_empty_ac_17;
                case 18:
                    return R.mipmap.bus_empty_ac_18;
                case 19:
                    return R.mipmap.bus_empty_ac_19;

            }
            return R.mipmap.bus_empty_ac_0;
        } else if( this.getVehicleClass() == 2) {
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.bus_empty_0;
                case 1:
                    return R.mipmap.bus_empty_1;
                case 2:
                    return R.mipmap.bus_empty_2;
                case 3:
                    return R.mipmap.bus_empty_3;
                case 4:
                    return R.mipmap.bus_empty_4;
                case 5:
                    return R.mipmap.bus_empty_5;
                case 6:
                    return R.mipmap.bus_empty_6;
                case 7:
                    return R.mipmap.bus_empty_7;
                case 8:
                    return R.mipmap.bus_empty_8;
                case 9:
                    return R.mipmap.bus_empty_9;
                case 10:
                    return R.mipmap.bus_empty_10;
                case 11:
                    return R.mipmap.bus_empty_11;
                case 12:
                    return R.mipmap.bus_empty_12;
                case 13:
                    return R.mipmap.bus_empty_13;
                case 14:
                    return R.mipmap.bus_empty_14;
                case 15:
                    return R.mipmap.bus_empty_15;
                case 16:
                    return R.mipmap.bus_empty_16;
                case 17:
                    return R.mipmap.bus_empty_17;
                case 18:
                    return R.mipmap.bus_empty_18;
                case 19:
                    return R.mipmap.bus_empty_19;

            }
            // Out-of-range buckets for class 2 fall back to its 0 picture, as in every branch
            // here.
            return R.mipmap.bus_empty_0;
        } else if( this.getVehicleClass() == 3) {
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.bus_empty_cng_0;
                case 1:
                    return R.mipmap.bus_empty_cng_1;
                case 2:
                    return R.mipmap.bus_empty_cng_2;
                case 3:
                    return R.mipmap.bus_empty_cng_3;
                case 4:
                    return R.mipmap.bus_empty_cng_4;
                case 5:
                    return R.mipmap.bus_empty_cng_5;
                case 6:
                    return R.mipmap.bus_empty_cng_6;
                case 7:
                    return R.mipmap.bus_empty_cng_7;
                case 8:
                    return R.mipmap.bus_empty_cng_8;
                case 9:
                    return R.mipmap.bus_empty_cng_9;
                case 10:
                    return R.mipmap.bus_empty_cng_10;
                case 11:
                    return R.mipmap.bus_empty_cng_11;
                case 12:
                    return R.mipmap.bus_empty_cng_12;
                case 13:
                    return R.mipmap.bus_empty_cng_13;
                case 14:
                    return R.mipmap.bus_empty_cng_14;
                case 15:
                    return R.mipmap.bus_empty_cng_15;
                case 16:
                    return R.mipmap.bus_empty_cng_16;
                case 17:
                    return R.mipmap.bus_empty_cng_17;
                case 18:
                    return R.mipmap.bus_empty_cng_18;
                case 19:
                    return R.mipmap.bus_empty_cng_19;

            }
            // Out-of-range buckets for class 3 fall back to its 0 picture.
            return R.mipmap.bus_empty_cng_0;
        } else if( this.getVehicleClass() == 4) {
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.bus_empty_small_0;
                case 1:
                    return R.mipmap.bus_empty_small_1;
                case 2:
                    return R.mipmap.bus_empty_small_2;
                case 3:
                    return R.mipmap.bus_empty_small_3;
                case 4:
                    return R.mipmap.bus_empty_small_4;
                case 5:
                    return R.mipmap.bus_empty_small_5;
                case 6:
                    return R.mipmap.bus_empty_small_6;
                case 7:
                    return R.mipmap.bus_empty_small_7;
                case 8:
                    return R.mipmap.bus_empty_small_8;
                case 9:
                    return R.mipmap.bus_empty_small_9;
                case 10:
                    return R.mipmap.bus_empty_small_10;
                case 11:
                    return R.mipmap.bus_empty_small_11;
                case 12:
                    return R.mipmap.bus_empty_small_12;
                case 13:
                    return R.mipmap.bus_empty_small_13;
                case 14:
                    return R.mipmap.bus_empty_small_14;
                case 15:
                    return R.mipmap.bus_empty_small_15;
                case 16:
                    return R.mipmap.bus_empty_small_16;
                case 17:
                    return R.mipmap.bus_empty_small_17;
                case 18:
                    return R.mipmap.bus_empty_small_18;
                case 19:
                    return R.mipmap.bus_empty_small_19;

            }
            // Out-of-range buckets for class 4 fall back to its 0 picture.
            return R.mipmap.bus_empty_small_0;
        } else if( this.getVehicleClass() == 5) {
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.bus_empty_medium_0;
                case 1:
                    return R.mipmap.bus_empty_medium_1;
                case 2:
                    return R.mipmap.bus_empty_medium_2;
                case 3:
                    return R.mipmap.bus_empty_medium_3;
                case 4:
                    return R.mipmap.bus_empty_medium_4;
                case 5:
                    return R.mipmap.bus_empty_medium_5;
                case 6:
                    return R.mipmap.bus_empty_medium_6;
                case 7:
                    return R.mipmap.bus_empty_medium_7;
                case 8:
                    return R.mipmap.bus_empty_medium_8;
                case 9:
                    return R.mipmap.bus_empty_medium_9;
                case 10:
                    return R.mipmap.bus_empty_medium_10;
                case 11:
                    return R.mipmap.bus_empty_medium_11;
                case 12:
                    return R.mipmap.bus_empty_medium_12;
                case 13:
                    return R.mipmap.bus_empty_medium_13;
                case 14:
                    return R.mipmap.bus_empty_medium_14;
                case 15:
                    return R.mipmap.bus_empty_medium_15;
                case 16:
                    return R.mipmap.bus_empty_medium_16;
                case 17:
                    return R.mipmap.bus_empty_medium_17;
                case 18:
                    return R.mipmap.bus_empty_medium_18;
                case 19:
                    return R.mipmap.bus_empty_medium_19;

            }
            // Out-of-range buckets for class 5 fall back to its 0 picture.
            return R.mipmap.bus_empty_medium_0;
        } else if( this.getVehicleClass() == 6) {
            Integer freq = (Integer.valueOf(this.frequency) / 18);
            switch (freq) {
                case 0:
                    return R.mipmap.bus_empty_yutong_0;
                case 1:
                    return R.mipmap.bus_empty_yutong_1;
                case 2:
                    return R.mipmap.bus_empty_yutong_2;
                case 3:
                    return R.mipmap.bus_empty_yutong_3;
                case 4:
                    return R.mipmap.bus_empty_yutong_4;
                case 5:
                    return R.mipmap.bus_empty_yutong_5;
                case 6:
                    return R.mipmap.bus_empty_yutong_6;
                case 7:
                    return R.mipmap.bus_empty_yutong_7;
                case 8:
                    return R.mipmap.bus_empty_yutong_8;
                case 9:
                    return R.mipmap.bus_empty_yutong_9;
                case 10:
                    return R.mipmap.bus_empty_yutong_10;
                case 11:
                    return R.mipmap.bus_empty_yutong_11;
                case 12:
                    return R.mipmap.bus_empty_yutong_12;
                case 13:
                    return R.mipmap.bus_empty_yutong_13;
                case 14:
                    return R.mipmap.bus_empty_yutong_14;
                case 15:
                    return R.mipmap.bus_empty_yutong_15;
                case 16:
                    return R.mipmap.bus_empty_yutong_16;
                case 17:
                    return R.mipmap.bus_empty_yutong_17;
                case 18:
                    return R.mipmap.bus_empty_yutong_18;
                case 19:
                    return R.mipmap.bus_empty_yutong_19;

            }
            // Out-of-range buckets for class 6 fall back to its 0 picture.
            return R.mipmap.bus_empty_yutong_0;
        }
        return R.mipmap.bus_empty_ac_0;


    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Inverts a "0" or other flag: a stored "0" returns "1", and anything else, including "1" or
     * "", returns "0". A null flag throws NullPointerException.
     */
    public String getWaitFlag() {
        if(this.waitFlag.equals("0")) return "1";
        else return "0";
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Parses position as a base-10 int, so "37" gives 37. Null or unparseable text such as "3.5"
     * gives 9999, and unparseable text is also printed to standard output. Because 9999 is above
     * the 100 cut-off in the icon methods, such vehicles show as off.
     */
    public int getPositionValue() {
        if(this.position == null) return 9999;
        else try {
            return Integer.parseInt(this.position);
        } catch (NumberFormatException e) {
            System.out.println(this.position);
        }
        return 9999;

    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Stored raw; getSpeedValue and formatSpeed parse it again on each call.
     */
    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
