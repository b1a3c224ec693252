/*
 * Holds four named int identifiers as public static fields that are not final, so any code can
 * read or reassign them.
 */
package work;

public abstract class ResourceIds {
    public static int enable_system_alarm_service_default = 2131034121;
    public static int enable_system_foreground_service_default = 2131034122;
    public static int enable_system_job_service_default = 2131034123;
    public static int workmanager_test_configuration = 2131034127;
}
