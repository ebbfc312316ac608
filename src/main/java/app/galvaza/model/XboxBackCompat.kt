/*
 * Answers whether a disc, given by IGDB game id and source platform id, plays on a target console,
 * by looking the id up in a fixed hash set for that source platform. discPlays checks the target
 * console first, then picks the set from the source platform string. All sets are built once when
 * the object loads and never change. caveatKeys is a separate public lookup of "igdbId-platformId"
 * strings, and discPlays does not consult it.
 */
package app.galvaza.model

/**
 * Which Xbox 360 and Xbox discs play on the target consoles, keyed by IGDB id.
 */
object XboxBackCompat {
    /** Platform ids of the consoles the listed discs play on. */
    private val targetConsoleIds: Set<String> = setOf("49", "169")

    /**
     * Owned (igdbId-platformId) pairs that come with a caveat.
     */
    val caveatKeys: Set<String> = setOf("348-11", "3950-11", "732-11")


    /**
     * Consulted only when from is "12". hashSetOf gives constant-time membership checks over these
     * ids.
     */
    private val xbox360DiscIgdbIds: Set<Int> = hashSetOf(
        15, 16, 20, 21, 37, 38, 40, 43, 44, 46, 59, 72, 73, 74, 75, 76, 78, 113, 119, 122, 124, 127, 128, 137, 138,
        189, 190, 209, 212, 244, 321, 339, 343, 348, 352, 361, 378, 384, 389, 430, 434, 450, 451, 471, 473, 475, 478,
        485, 487, 488, 490, 491, 492, 498, 504, 506, 509, 514, 516, 520, 522, 524, 528, 529, 530, 537, 538, 540, 542,
        543, 544, 545, 547, 548, 554, 558, 559, 560, 562, 566, 567, 574, 618, 620, 622, 623, 625, 731, 732, 825, 826,
        873, 884, 909, 928, 949, 959, 960, 977, 979, 981, 983, 987, 988, 989, 990, 991, 996, 1006, 1011, 1040, 1042,
        1043, 1048, 1051, 1059, 1062, 1122, 1161, 1162, 1163, 1182, 1216, 1236, 1238, 1247, 1262, 1266, 1268, 1269,
        1270, 1276, 1293, 1300, 1301, 1305, 1314, 1318, 1319, 1347, 1377, 1378, 1392, 1465, 1510, 1617, 1853, 1871,
        1913, 1915, 1916, 1918, 1968, 1970, 1981, 2003, 2030, 2033, 2136, 2138, 2150, 2151, 2152, 2155, 2174, 2192,
        2438, 2444, 2449, 2468, 2538, 2541, 2585, 2586, 2587, 2595, 2626, 2640, 2682, 2738, 2783, 2896, 2897, 2904,
        2940, 3008, 3047, 3078, 3097, 3124, 3218, 3802, 3884, 4179, 4220, 4222, 4223, 4685, 4723, 4747, 4748, 4796,
        4969, 5028, 5086, 5169, 5190, 5240, 5241, 5317, 5472, 5476, 5495, 5583, 5584, 5585, 5615, 5640, 5645, 5648,
        5650, 5807, 5971, 5988, 6356, 6415, 6456, 6574, 6632, 6651, 6656, 6782, 6836, 6844, 6913, 6916, 6923, 6932,
        6936, 6942, 6958, 6961, 6968, 6988, 6994, 6997, 7019, 7025, 7029, 7038, 7057, 7070, 7071, 7091, 7120, 7126,
        7134, 7137, 7154, 7160, 7167, 7192, 7194, 7198, 7201, 7208, 7220, 7236, 7237, 7238, 7468, 7469, 7499, 7570,
        7643, 7658, 7708, 7808, 7866, 7966, 8620, 8730, 9006, 9740, 13178, 17179, 18266, 20508, 20586, 20741, 21600,
        22357, 22585, 24230, 24317, 27677, 27861, 36312, 45178, 65504, 94083, 106171, 143076, 193362, 202149,
        248543, 254521, 262494, 395863,
    )
    /**
     * Consulted only when from is "11". Some ids, such as 348 and 732, are in both sets and also
     * have a caveat key like "348-11", so membership alone does not show whether a caveat applies.
     */
    private val xboxDiscIgdbIds: Set<Int> = hashSetOf(
        18, 19, 56, 116, 118, 141, 142, 148, 152, 153, 187, 203, 211, 348, 732, 836, 874, 910, 911, 1001, 1016, 1339,
        1389, 1425, 1672, 1969, 1971, 2143, 2144, 2651, 2683, 2852, 3006, 3760, 3872, 3932, 3950, 4083, 4164, 4174,
        5716, 5749, 5751, 5756, 5793, 5840, 5842, 5849, 5867, 5896, 5939, 5975, 5976, 5978, 6159, 6160, 6221, 10234,
        18735, 182225, 210477, 242773, 318500,
    )

    /**
     * Whether a disc for [igdbId] from [from] plays on [on]. Only Xbox 360 (12) and
     * Xbox (11) discs on the target consoles (49/169) are modelled; every other pair is false.
     */
    fun discPlays(igdbId: Int, from: String, on: String): Boolean {
        // An unmodelled target returns false before either set is read. For example,
        // discPlays(348, "11", "12") is false even though 348 is listed.
        if (on !in targetConsoleIds) return false
        // Platform ids are matched as exact strings, so "011" or " 11" fall to else and give
        // false. For example, discPlays(348, "11", "49") is true.
        return when (from) {
            "12" -> igdbId in xbox360DiscIgdbIds
            "11" -> igdbId in xboxDiscIgdbIds
            else -> false
        }
    }
}
