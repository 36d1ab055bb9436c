// Stand-in for the H.264 NAL unit types of the video codec code inside the UXCam SDK (com.uxcam:uxcam),
// which is not served here. The values are nal_unit_type of ITU-T H.264, table 7-1.
package uxcam.codec;

public enum NalUnitType {
    NON_IDR_SLICE(1),
    SLICE_PART_A(2),
    SLICE_PART_B(3),
    SLICE_PART_C(4),
    IDR_SLICE(5),
    SEI(6),
    SPS(7),
    PPS(8),
    ACC_UNIT_DELIM(9),
    END_OF_SEQ(10),
    END_OF_STREAM(11),
    FILLER_DATA(12),
    SEQ_PAR_SET_EXT(13),
    AUX_SLICE(19);

    public final int value;

    NalUnitType(int value) {
        this.value = value;
    }

    /** The type with that nal_unit_type value, or null for a value not listed (0, 14 to 18, 20 to 31). */
    public static NalUnitType fromValue(int value) {
        for (NalUnitType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
