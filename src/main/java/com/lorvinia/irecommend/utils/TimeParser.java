/*
 * Turns times into Spanish display text. Timestamps arrive as strings of seconds since the epoch
 * and are multiplied by 1000 before use. Some methods give the day number or month abbreviation;
 * others give the time elapsed until now in the largest nonzero unit of days, hours or minutes,
 * either short like "(3 h)" or long like "Hace 3 horas". The remaining methods slice datetime
 * strings of the form yyyy-MM-dd HH:mm:ss at fixed character positions, so input shorter than the
 * positions read throws StringIndexOutOfBoundsException. Calendar-based results follow the default
 * time zone.
 */
package com.lorvinia.irecommend.utils;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

/**
 * Utilidad para conseguir el tiempo transcurrido desde un momento hasta la actualidad.
 */
public class TimeParser {

    int meses;
    int dias;
    int horas;
    int minutos;

    /**
     * Constructor de un objeto TimeParser.
     */
    public TimeParser(String timestamp) {
        // The timestamp argument is not used and no field is set.
        super();
    }

    /**
     * Devuelve el día del mes de un timestamp en segundos.
     */
    public static String getDia(String timestamp) {
        // Calendar.getInstance uses the default time zone, so "86400" gives 2 in UTC but 1 in any
        // zone behind it.
        Calendar calendar = Calendar.getInstance();
        Date dat = new Date();
        // A non-numeric string throws NumberFormatException to the caller.
        long timeStamp = Long.parseLong(timestamp);

        timeStamp = timeStamp * 1000;

        dat.setTime(timeStamp);
        calendar.setTime(dat);

        int day = calendar.get(Calendar.DAY_OF_MONTH);

        return Integer.toString(day);
    }

    /**
     * Devuelve la abreviatura del mes de un timestamp en segundos.
     */
    public static String getMes(String timestamp) {
        Calendar calendar = Calendar.getInstance();
        Date dat = new Date();
        long timeStamp = Long.parseLong(timestamp);

        timeStamp = timeStamp * 1000;

        dat.setTime(timeStamp);
        calendar.setTime(dat);

        // Calendar.MONTH empieza en 0
        int month = calendar.get(Calendar.MONTH) + 1;
        String valDate = "0";

        // Example: "0" is 1970-01-01 in UTC, giving month 1 and "Ene".
        switch (month) {
        case 1:
            valDate = "Ene";
            break;
        case 2:
            valDate = "Feb";
            break;
        case 3:
            valDate = "Mar";
            break;
        case 4:
            valDate = "Abr";
            break;
        case 5:
            valDate = "May";
            break;
        case 6:
            valDate = "Jun";
            break;
        case 7:
            valDate = "Jul";
            break;
        case 8:
            valDate = "Ago";
            break;
        case 9:
            valDate = "Sep";
            break;
        case 10:
            valDate = "Oct";
            break;
        case 11:
            valDate = "Nov";
            break;
        case 12:
            valDate = "Dic";
            break;
        default:
            break;
        }

        return valDate;
    }

    /**
     * Devuelve el tiempo aproximado transcurrido desde un timestamp en segundos.
     */
    public static String getApproxTime(String timestamp) {

        // Null, "Ahora" and "(Ahora)" in any letter case give "(no time)" here, unlike getTime,
        // which shows "(Ahora mismo)" for the latter two.
        String ret = "(no time)";

        if (timestamp != null && !timestamp.equalsIgnoreCase("Ahora") && !timestamp.equalsIgnoreCase("(Ahora)")) {
            // A non-numeric string makes parseApproxTime throw NumberFormatException, which is not
            // caught here.
            ret = parseApproxTime(timestamp);
        }

        return ret;

    }

    /**
     * Devuelve el tiempo transcurrido desde un timestamp en segundos, en formato corto.
     */
    public static String getTime(String timestamp) {

        String ret = "(no time)";
        try {
            StringBuffer strToReturn = new StringBuffer();

            // Only NumberFormatException is caught, so a null timestamp throws
            // NullPointerException here.
            if (timestamp.equalsIgnoreCase("Ahora") || timestamp.equalsIgnoreCase("(Ahora)")) {
                ret = "(Ahora mismo)";
            } else {
                long timeStamp = Long.parseLong(timestamp);

                timeStamp = timeStamp * 1000;

                Date today = new Date();
                Timestamp todayTimestamp = new Timestamp(today.getTime());

                Date dateTime = new Timestamp(timeStamp);

                // Milliseconds from the timestamp to now. A future timestamp gives a negative
                // difference and negative counts such as "(-2 h)".
                long timeDiff = today.getTime() - dateTime.getTime();

                // Days come from whole hours divided by 24; hours and minutes are remainders.
                // Example: 90061000 ms is 25 whole hours, so 1 day, 1 hour and 1501 % 60 = 1
                // minute, and only "(1 d)" is returned.
                int nrOfDays = ((int) (timeDiff / (1000 * 60 * 60))) / 24;

                int nrOfHours = ((int) (timeDiff / (1000 * 60 * 60))) % 24;

                int nrOfMins = ((int) (timeDiff / (1000 * 60))) % 60;

                if (nrOfDays != 0) {
                    strToReturn.append(nrOfDays);// $NON-NLS-1$ días

                    // Both branches append the same suffix, so "(1 d)" and "(3 d)" share one form;
                    // the hour and minute branches below do the same.
                    if (nrOfDays > 1) {
                        strToReturn.append(" d"); //$NON-NLS-1$
                    } else {
                        strToReturn.append(" d");
                    }
                    ret = "(" + strToReturn.toString() + ")";

                } else if (nrOfHours != 0) {
                    strToReturn.append(nrOfHours);// $NON-NLS-1$ horas
                    if (nrOfHours > 1) {
                        strToReturn.append(" h");
                    } else {
                        strToReturn.append(" h");
                    }
                    ret = "(" + strToReturn.toString() + ")";

                } else if (nrOfMins != 0) {
                    strToReturn.append(nrOfMins);// $NON-NLS-1$ minutos
                    if (nrOfMins > 1) {
                        strToReturn.append(" min");
                    } else {
                        strToReturn.append(" min");
                    }

                    ret = "(" + strToReturn.toString() + ")";

                } else {
                    // Under one whole minute, including exactly 0, gives "(Ahora mismo)".
                    ret = "(Ahora mismo)";
                }
            }
        } catch (NumberFormatException nfe) {
            // A string that is not a number is returned as it came.
            ret = timestamp;
        }

        return ret;

    }

    /**
     * Devuelve el tiempo transcurrido desde un timestamp en segundos, en formato largo.
     */
    public static String getTimeExtended(String timestamp) {
        String ret = "(no time)";
        try {
            StringBuffer strToReturn = new StringBuffer();
            // Any exception, including null input or a non-number, leaves "(no time)" as the
            // result.
            if (timestamp.equalsIgnoreCase("Ahora") || timestamp.equalsIgnoreCase("(Ahora)")) {
                ret = "Ahora mismo";

            } else {
                long timeStamp = Long.parseLong(timestamp);

                // convert seconds to milliseconds
                timeStamp = timeStamp * 1000;

                Date today = new Date();
                Timestamp todayTimestamp = new Timestamp(today.getTime());
                Date dateTime = new Timestamp(timeStamp);
                long timeDiff = today.getTime() - dateTime.getTime();

                int nrOfDays = ((int) (timeDiff / (1000 * 60 * 60))) / 24;

                int nrOfHours = ((int) (timeDiff / (1000 * 60 * 60))) % 24;

                int nrOfMins = ((int) (timeDiff / (1000 * 60))) % 60;

                // Example: 2 days gives "Hace 2 días" and 1 hour gives "Hace 1 hora"; only the
                // largest nonzero unit appears, with singular and plural forms.
                if (nrOfDays != 0) {
                    strToReturn.append(nrOfDays);// $NON-NLS-1$ días

                    if (nrOfDays > 1) {
                        strToReturn.append(" días"); //$NON-NLS-1$
                    } else {
                        strToReturn.append(" día");
                    }
                    ret = "Hace " + strToReturn.toString();

                } else if (nrOfHours != 0) {
                    strToReturn.append(nrOfHours);// $NON-NLS-1$ horas
                    if (nrOfHours > 1) {
                        strToReturn.append(" horas");
                    } else {
                        strToReturn.append(" hora");
                    }
                    ret = "Hace " + strToReturn.toString();

                } else if (nrOfMins != 0) {
                    strToReturn.append(nrOfMins);// $NON-NLS-1$ minutos
                    if (nrOfMins > 1) {
                        strToReturn.append(" minutos");
                    } else {
                        strToReturn.append(" minuto");
                    }
                    ret = "Hace " + strToReturn.toString();

                } else {
                    // Under one minute gives "Ahora mismo" without parentheses.
                    ret = "Ahora mismo";
                }
            }
        } catch (Exception nfe) {
        }
        return ret;
    }

    /**
     * Unlike getTime, subtracts two Calendar objects instead of raw epoch values, and formats the
     * difference in the same short style.
     */
    private static String parseApproxTime(String timestamp) {
        StringBuffer strToReturn = new StringBuffer();

        // convierte el timestamp a calendar para obtener dia, mes y año,
        // comparar con fecha actual y mostrar diferencia.
        Calendar calendar = Calendar.getInstance();
        Date dat = new Date();
        long timeStamp = Long.parseLong(timestamp);

        timeStamp = timeStamp * 1000;

        dat.setTime(timeStamp);
        calendar.setTime(dat);

        // The timestamp's fields, read in the default time zone, are copied one by one into a
        // calendar that starts from the current time, and the two calendars are then subtracted.
        int msgAtDay = calendar.get(Calendar.DAY_OF_MONTH);
        int msgAtMonth = calendar.get(Calendar.MONTH);
        int msgAtYear = calendar.get(Calendar.YEAR);
        int msgAtHour = calendar.get(Calendar.HOUR_OF_DAY);
        int msgAtMin = calendar.get(Calendar.MINUTE);
        int msgAtSec = calendar.get(Calendar.SECOND);

        Calendar currentCal = Calendar.getInstance();

        Calendar msgCal = Calendar.getInstance();
        msgCal.set(Calendar.HOUR_OF_DAY, msgAtHour);
        msgCal.set(Calendar.MINUTE, msgAtMin);
        msgCal.set(Calendar.SECOND, msgAtSec);

        msgCal.set(Calendar.MONTH, msgAtMonth);
        msgCal.set(Calendar.YEAR, msgAtYear);
        msgCal.set(Calendar.DAY_OF_MONTH, msgAtDay);

        long currentTime = currentCal.getTime().getTime();

        long msgTime = msgCal.getTime().getTime();

        long timeDiff = currentTime - msgTime;

        // Same split as getTime: 3 hours 20 minutes gives "(3 h)".
        int nrOfDays = ((int) (timeDiff / (1000 * 60 * 60))) / 24;

        int nrOfHours = ((int) (timeDiff / (1000 * 60 * 60))) % 24;

        int nrOfMins = ((int) (timeDiff / (1000 * 60))) % 60;

        String ret;

        if (nrOfDays != 0) {
            strToReturn.append(nrOfDays);// $NON-NLS-1$ días

            if (nrOfDays > 1) {
                strToReturn.append(" d"); //$NON-NLS-1$
            } else {
                strToReturn.append(" d");
            }
            ret = "(" + strToReturn.toString() + ")";

        } else if (nrOfHours != 0) {
            strToReturn.append(nrOfHours);// $NON-NLS-1$ horas
            if (nrOfHours > 1) {
                strToReturn.append(" h");
            } else {
                strToReturn.append(" h");
            }
            ret = "(" + strToReturn.toString() + ")";

        } else if (nrOfMins != 0) {
            strToReturn.append(nrOfMins);// $NON-NLS-1$ minutos
            if (nrOfMins > 1) {
                strToReturn.append(" min");
            } else {
                strToReturn.append(" min");
            }

            ret = "(" + strToReturn.toString() + ")";

        } else {
            // Under a minute gives "(ahora)" in lowercase, unlike "(Ahora mismo)" in getTime.
            strToReturn.append("ahora");
            ret = "(" + strToReturn.toString() + ")";
        }

        return ret;

    }

    public static String getExtendedDateTime(String dateForm) {

        // formato 2011-10-14 09:45:14 a 14 oct 2011
        String tFecha = getShortDateTime(dateForm);

        // getShortDateTime supplies day and month; the year is taken from the first four
        // characters.
        tFecha += " " + dateForm.substring(0, 4);

        return tFecha;
    }

    public static String getLongDate(String datetime) {

        String day = "";

        // A leading zero in the day is dropped while the month keeps its own, so "2011-03-05"
        // gives "5/03/2011".
        if (datetime.substring(8, 9).equals("0")) {
            day = datetime.substring(9, 10);
        } else {
            day = datetime.substring(8, 10);
        }

        String year = datetime.substring(0, 4);// año
        String month = datetime.substring(5, 7);// mes

        return day + "/" + month + "/" + year;
    }

    public static String getShortDateTime(String datetime) {

        String month = "";
        String day = "";

        if (datetime.substring(8, 9).equals("0")) {
            day = datetime.substring(9, 10);
        } else {
            day = datetime.substring(8, 10);
        }

        // Characters 5 and 6 read as a number, so "2011-03-05" gives "5 mar". A value outside 1–12
        // leaves month empty and the result ends in a space, as in "5 ".
        int m = Integer.parseInt(datetime.substring(5, 7));

        if (m == 1) {
            month = "ene";
        } else if (m == 2) {
            month = "feb";
        } else if (m == 3) {
            month = "mar";
        } else if (m == 4) {
            month = "abr";
        } else if (m == 5) {
            month = "may";
        } else if (m == 6) {
            month = "jun";
        } else if (m == 7) {
            month = "jul";
        } else if (m == 8) {
            month = "ago";
        } else if (m == 9) {
            month = "sep";
        } else if (m == 10) {
            month = "oct";
        } else if (m == 11) {
            month = "nov";
        } else if (m == 12) {
            month = "dic";
        }

        return day + " " + month;
    }

    public static String getHourTime(String datetime) {
        // Characters 11 to 15, so "2011-10-14 09:45:14" gives "09:45"; the input needs at least 16
        // characters.
        String time = datetime.substring(11, 16);// hora:minuto

        return time;
    }
}
