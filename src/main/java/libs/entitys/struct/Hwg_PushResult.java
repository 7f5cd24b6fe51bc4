package libs.entitys.struct;

/**
 * Getters that check info return defaults when it is missing: 1 for pay support and 0 for every
 * other value.
 */
public class Hwg_PushResult extends Hwg_BaseResult{

    private Info info;
    private Push push;
    /**
     * Pay support falls back to 1, unlike the status flags and times, which fall back to 0.
     */
    public int getPaySupport() {
        if (info == null) {
            return 1;
        }
        return info.support;
    }

    public int getStatus() {
        if (info == null) {
            return 0;
        }
        return info.status;
    }

    public int getVedio() {
        if (info == null) {
            return 0;
        }
        return info.vstatus;
    }

    public int getPicStatus() {
        if (info == null) {
            return 0;
        }
        return info.pstatus;
    }

    public int getNotiStatus() {
        if (info == null) {
            return 0;
        }
        return info.nstatus;
    }

    public int getListStatus() {
        if (info == null) {
            return 0;
        }
        return info.lstatus;
    }

    public int getStartTime() {
        if (info == null) {
            return 0;
        }
        return info.start;
    }

    public int getStopTime() {
        if (info == null) {
            return 0;
        }
        return info.stop;
    }

    public int getPlatform() {
        return info.platform;
    }

    public String getUrl() {
        return push.ql;
    }

    public String getOrl() {
        return push.wl;
    }

    public String getPkg() {
        return push.pk;
    }

    public String getLabel() {
        return push.lb;
    }

    /**
     * Field names must match the JSON keys Gson reads. start and stop are plain ints with no
     * explicit default.
     */
    private class Info {
        int status = 0;
        int vstatus = 0;
        int pstatus = 0;
        int nstatus = 0;
        int lstatus = 0;
        int platform = 0;
        int support = 0;
        int start;
        int stop;
    }

    private class Push {
        String pk;
        String lb;
        String ql;
        String wl;
    }
}
