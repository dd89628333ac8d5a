// Stand-in for the ChipSea scale SDK's CSBiasAPI, written for this project: it estimates body
// composition from the scale's weight and impedance reading and the user's height, age and sex
// with published bioelectrical-impedance equations (see cs_bias_v235). It is an estimate, not the
// vendor's algorithm.
package chipsea.bias.v235;

/**
 * Body-composition estimate for a bioelectrical-impedance scale.
 */
public final class CSBiasAPI {
    /** The computation succeeded and {@link CSBiasV235Resp#data} holds the results. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_INVALID_SEX = 1;
    public static final int RESULT_INVALID_AGE = 2;
    public static final int RESULT_INVALID_HEIGHT = 3;
    public static final int RESULT_INVALID_WEIGHT = 4;
    public static final int RESULT_INVALID_IMPEDANCE = 5;

    private CSBiasAPI() {
    }

    /** Result of {@link #cs_bias_v235}: {@link #result} is 0 on success, and then data is set. */
    public static class CSBiasV235Resp {
        public int result;
        public CSBiasV235Data data;
    }

    /** Body composition of one measurement. */
    public static class CSBiasV235Data {
        /** Body fat percentage (%). */
        public double BFP;
        /** Soft lean mass: fat-free mass without bone mineral (kg). */
        public double SLM;
        /** Body water percentage (%). */
        public double BWP;
        /** Bone mineral content (kg). */
        public double BMC;
        /** Visceral fat rating, 1 to 59. */
        public double VFR;
        /** Protein percentage (%). */
        public double PP;
        /** Skeletal muscle mass (kg). */
        public double SMM;
        /** Basal metabolic rate (kcal per day). */
        public int BMR;
        /** Body mass index (kg/m²). */
        public double BMI;
        /** Standard body weight, the weight at a BMI of 22 (kg). */
        public double SBW;
        /** Muscle control: lean mass to gain (positive) or lose (negative) to reach SBW (kg). */
        public double MC;
        /** Weight control: SBW minus the weight (kg); MC + FC. */
        public double WC;
        /** Fat control: fat mass to gain (positive) or lose (negative) to reach SBW (kg). */
        public double FC;
        /** Metabolic age (years). */
        public int MA;
        /** Body score, 0 to 100. */
        public int SBC;
    }

    /**
     * Computes the body composition.
     * <ul>
     * <li>Fat-free mass (FFM) and total body water (TBW) from height²/impedance and weight, by sex
     * (Sun et al., Am J Clin Nutr 2003): men FFM = -10.68 + 0.65 H²/R + 0.26 W + 0.02 R,
     * TBW = 1.20 + 0.45 H²/R + 0.18 W; women FFM = -9.53 + 0.69 H²/R + 0.17 W + 0.02 R,
     * TBW = 3.75 + 0.45 H²/R + 0.11 W (H in cm, R in ohms, W in kg).</li>
     * <li>Fat mass = W - FFM; bone mineral = 5% of FFM; soft lean mass = FFM - bone mineral;
     * protein = FFM - TBW - bone mineral.</li>
     * <li>Skeletal muscle mass (Janssen et al., J Appl Physiol 2000):
     * 0.401 H²/R + 3.825 (men) - 0.071 age + 5.102.</li>
     * <li>BMR (Katch-McArdle): 370 + 21.6 FFM. Metabolic age: the age at which the
     * Mifflin-St Jeor BMR for this weight, height and sex equals that BMR, kept within 12 to 90.</li>
     * <li>Standard weight at BMI 22; its fat share is 15% (men) or 23% (women), which splits the
     * weight control into fat control and muscle control.</li>
     * <li>Visceral fat rating: 1 + (body fat % above 15 (men) or 23 (women)) x 0.8
     * + (age above 30) x 0.15, kept within 1 to 59.</li>
     * <li>Body score: 100 minus 1.5 points per body fat % away from that share and 3 points per
     * BMI unit away from 22, kept within 0 to 100.</li>
     * </ul>
     *
     * @param mode          measurement mode; the estimate is the same for every mode
     * @param sex           0 for male, 1 for female
     * @param age           age in years, 6 to 99
     * @param heightCm      height in centimetres, 90 to 220
     * @param weightDeciKg  weight in tenths of a kilogram (66.8 kg is 668), 10 to 250 kg
     * @param impedance     impedance in ohms, 150 to 1500
     * @param algorithmYear revision requested by the caller; the estimate is the same for every
     *                      revision
     */
    public static CSBiasV235Resp cs_bias_v235(int mode, byte sex, int age, int heightCm, int weightDeciKg,
                                              int impedance, int algorithmYear) {
        final CSBiasV235Resp resp = new CSBiasV235Resp();
        if (sex != 0 && sex != 1) {
            resp.result = RESULT_INVALID_SEX;
            return resp;
        }
        if (age < 6 || age > 99) {
            resp.result = RESULT_INVALID_AGE;
            return resp;
        }
        if (heightCm < 90 || heightCm > 220) {
            resp.result = RESULT_INVALID_HEIGHT;
            return resp;
        }
        final double weight = weightDeciKg / 10d;
        if (weight < 10 || weight > 250) {
            resp.result = RESULT_INVALID_WEIGHT;
            return resp;
        }
        if (impedance < 150 || impedance > 1500) {
            resp.result = RESULT_INVALID_IMPEDANCE;
            return resp;
        }

        final boolean male = sex == 0;
        final double heightM = heightCm / 100d;
        final double index = heightCm * (double) heightCm / impedance;

        double ffm = male
                ? -10.68 + 0.65 * index + 0.26 * weight + 0.02 * impedance
                : -9.53 + 0.69 * index + 0.17 * weight + 0.02 * impedance;
        // Keep at least 3% of the weight as fat and at least 30% as fat-free mass.
        ffm = clamp(ffm, 0.30 * weight, 0.97 * weight);
        double tbw = male ? 1.20 + 0.45 * index + 0.18 * weight : 3.75 + 0.45 * index + 0.11 * weight;
        final double bmc = 0.05 * ffm;
        // Water is at most what the lean mass holds after bone and a minimal protein share.
        tbw = clamp(tbw, 0.5 * ffm, ffm - bmc - 0.1 * ffm);
        final double fatMass = weight - ffm;
        final double protein = ffm - tbw - bmc;
        final double smm = clamp(0.401 * index + (male ? 3.825 : 0) - 0.071 * age + 5.102, 0, ffm - bmc);

        final CSBiasV235Data data = new CSBiasV235Data();
        data.BFP = fatMass / weight * 100;
        data.SLM = ffm - bmc;
        data.BWP = tbw / weight * 100;
        data.BMC = bmc;
        data.PP = protein / weight * 100;
        data.SMM = smm;
        data.BMR = (int) Math.round(370 + 21.6 * ffm);
        data.BMI = weight / (heightM * heightM);

        final double mifflinAtZero = 10 * weight + 6.25 * heightCm + (male ? 5 : -161);
        data.MA = (int) Math.round(clamp((mifflinAtZero - data.BMR) / 5, 12, 90));

        final double fatShare = male ? 0.15 : 0.23;
        data.SBW = 22 * heightM * heightM;
        data.WC = data.SBW - weight;
        data.FC = data.SBW * fatShare - fatMass;
        data.MC = data.WC - data.FC;

        data.VFR = Math.round(clamp(1 + Math.max(0, data.BFP - fatShare * 100) * 0.8
                + Math.max(0, age - 30) * 0.15, 1, 59));
        data.SBC = (int) Math.round(clamp(100 - 1.5 * Math.abs(data.BFP - fatShare * 100)
                - 3 * Math.abs(data.BMI - 22), 0, 100));

        resp.result = RESULT_OK;
        resp.data = data;
        return resp;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }
}
