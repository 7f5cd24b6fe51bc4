package libs.entitys.struct;

public class Hwg_RealResult extends Hwg_BaseResult{
    private RealInfo info;
    public RealInfo getRealInfo() {
        return info;
    }

    /**
     * Static nested class, so it can be built without an outer reply. The constructor sets only
     * age and resets status to 0, leaving every other field null.
     */
    public static class RealInfo {
        String age;
        String id;
        String uid;
        String photo0;
        String photo1;
        String photo2;
        String reason;
        String real_name;
        String pic;
        int gender;
        int status;

        public RealInfo(String age) {
            this.age = age;
            status = 0;
        }

        public String getRealName() {
            return real_name;
        }

        public String getAge() {
            return age;
        }

        public String getPic() {
            return pic;
        }

        public String getPhoto0() {
            return photo0;
        }

        public String getPhoto1() {
            return photo1;
        }

        public String getPhoto2() {
            return photo2;
        }
    }
}
