/*
 * Builds a fixed lookup from three-digit integer keys to two-letter country codes in the ISO
 * 3166-1 alpha-2 style, such as "CN" or "US". The static initializer fills the whole table once,
 * when the class is first initialized. Callers read it through the public static field with
 * SparseArray.get, which returns null for any key that was never put. Several keys share one
 * country, and where a key is put twice the later value is the one kept.
 */
package com.brivovia.gamecenter.util;

import android.util.SparseArray;

/**
 * Has no instances and no methods; all of its behaviour is the static table below.
 */
public class MCCCode {
	/**
	 * Public, static and not final, so any caller can read it, add or overwrite entries, or
	 * replace the array itself; a lookup of a key not listed below returns null rather than a
	 * default country.
	 */
	public static SparseArray<String> array;
    static{
    	// SparseArray keeps its keys sorted and finds them by binary search, so the order of the
    	// put calls below has no effect on lookups, except where one key is put twice and the
    	// later call wins.
    	array = new SparseArray<String>();
    	array.put(412, "AF");
    	array.put(276, "AL");
    	array.put(603, "DZ");
    	array.put(544, "AS");
    	array.put(213, "AD");
    	array.put(631, "AO");
    	array.put(365, "AI");
    	array.put(344, "AG");
    	array.put(722, "AR");
    	array.put(283, "AM");
    	array.put(363, "AW");
    	array.put(505, "AU");
    	array.put(232, "AT");
    	array.put(400, "AZ");
    	array.put(364, "BS");
    	array.put(426, "BH");
    	array.put(470, "BD");
    	array.put(342, "BB");
    	array.put(257, "BY");
    	array.put(206, "BE");
    	array.put(702, "BZ");
    	array.put(616, "BJ");
    	array.put(350, "BM");
    	array.put(402, "BT");
    	array.put(736, "BO");
    	array.put(218, "BA");
    	array.put(652, "BW");
    	array.put(724, "BR");
    	array.put(348, "VG");
    	array.put(528, "BN");
    	array.put(284, "BG");
    	array.put(613, "BF");
    	array.put(642, "BI");
    	array.put(456, "KH");
    	array.put(624, "CM");
    	array.put(302, "CA");
    	array.put(625, "CV");
    	array.put(346, "KY");
    	array.put(623, "CF");
    	array.put(622, "TD");
    	array.put(730, "CL");
    	// Two keys can map to the same country: 460 and 461 both give "CN", so a reverse lookup
    	// from country to key has more than one answer.
    	array.put(460, "CN");
    	array.put(461, "CN");
    	array.put(732, "CO");
    	array.put(654, "KM");
    	array.put(629, "CG");
    	array.put(548, "CK");
    	array.put(712, "CR");
    	array.put(612, "CI");
    	array.put(219, "HR");
    	array.put(368, "CU");
    	array.put(362, "CW");
    	array.put(280, "CY");
    	array.put(230, "CZ");
    	array.put(630, "CD");
    	array.put(238, "DK");
    	array.put(638, "DJ");
    	array.put(366, "DM");
    	array.put(370, "DO");
    	array.put(514, "TL");
    	array.put(740, "EC");
    	array.put(602, "EG");
    	array.put(706, "SV");
    	array.put(627, "GQ");
    	array.put(657, "ER");
    	array.put(248, "EE");
    	array.put(636, "ET");
    	array.put(750, "FK");
    	array.put(288, "FO");
    	array.put(542, "FJ");
    	array.put(244, "FI");
    	array.put(208, "FR");
    	array.put(742, "GF");
    	array.put(547, "PF");
    	array.put(628, "GA");
    	array.put(607, "GM");
    	array.put(282, "GE");
    	array.put(262, "DE");
    	array.put(620, "GH");
    	array.put(266, "GI");
    	array.put(202, "GR");
    	array.put(290, "GL");
    	array.put(352, "GD");
    	array.put(340, "GP");
    	array.put(535, "GU");
    	array.put(704, "GT");
    	array.put(611, "GN");
    	array.put(632, "GW");
    	array.put(738, "GY");
    	array.put(372, "HT");
    	array.put(708, "HN");
    	array.put(454, "HK");
    	array.put(216, "HU");
    	array.put(274, "IS");
    	// The three consecutive keys 404, 405 and 406 all map to "IN", so get(405) and get(406)
    	// return the same value as get(404).
    	array.put(404, "IN");
    	array.put(405, "IN");
    	array.put(406, "IN");
    	array.put(510, "ID");
    	array.put(432, "IR");
    	array.put(418, "IQ");
    	array.put(272, "IE");
    	array.put(425, "IL");
    	array.put(222, "IT");
    	array.put(338, "JM");
    	array.put(441, "JP");
    	array.put(440, "JP");
    	array.put(416, "JO");
    	array.put(401, "KZ");
    	array.put(639, "KE");
    	array.put(545, "KI");
    	array.put(467, "KP");
    	array.put(450, "KR");
    	array.put(419, "KW");
    	array.put(437, "KG");
    	array.put(457, "LA");
    	array.put(247, "LV");
    	array.put(415, "LB");
    	array.put(651, "LS");
    	array.put(618, "LR");
    	array.put(606, "LY");
    	array.put(295, "LI");
    	array.put(246, "LT");
    	array.put(270, "LU");
    	array.put(455, "MO");
    	array.put(294, "MK");
    	array.put(646, "MG");
    	array.put(650, "MW");
    	array.put(502, "MY");
    	array.put(472, "MV");
    	array.put(610, "ML");
    	array.put(278, "MT");
    	array.put(551, "MH");
    	// Key 340 was already put as "GP" above; SparseArray.put replaces the existing value, so
    	// get(340) returns "MQ" and never "GP".
    	array.put(340, "MQ");
    	array.put(609, "MR");
    	array.put(617, "MU");
    	array.put(334, "MX");
    	array.put(550, "FM");
    	array.put(259, "MD");
    	array.put(212, "MC");
    	array.put(428, "MN");
    	array.put(297, "ME");
    	array.put(354, "MS");
    	array.put(604, "MA");
    	array.put(643, "MZ");
    	array.put(414, "MM");
    	array.put(649, "NA");
    	array.put(536, "NR");
    	array.put(429, "NP");
    	array.put(204, "NL");
    	array.put(546, "NC");
    	array.put(530, "NZ");
    	array.put(710, "NI");
    	array.put(614, "NE");
    	array.put(621, "NG");
    	array.put(555, "NU");
    	array.put(534, "MP");
    	array.put(242, "NO");
    	array.put(422, "OM");
    	array.put(410, "PK");
    	array.put(552, "PW");
    	// Key 425 was first put as "IL"; this later put replaces it, so get(425) returns "PS".
    	array.put(425, "PS");
    	array.put(714, "PA");
    	array.put(537, "PG");
    	array.put(744, "PY");
    	array.put(716, "PE");
    	array.put(515, "PH");
    	array.put(260, "PL");
    	array.put(268, "PT");
    	array.put(330, "PR");
    	array.put(427, "QA");
    	array.put(647, "RE");
    	array.put(226, "RO");
    	array.put(250, "RU");
    	array.put(635, "RW");
    	array.put(356, "KN");
    	array.put(358, "LC");
    	array.put(308, "PM");
    	array.put(360, "VC");
    	array.put(549, "WS");
    	array.put(292, "SM");
    	array.put(626, "ST");
    	array.put(420, "SA");
    	array.put(608, "SN");
    	array.put(220, "RS");
    	array.put(633, "SC");
    	array.put(619, "SL");
    	array.put(525, "SG");
    	array.put(231, "SK");
    	array.put(293, "SI");
    	array.put(540, "SB");
    	array.put(637, "SO");
    	array.put(655, "ZA");
    	array.put(214, "ES");
    	array.put(413, "LK");
    	array.put(634, "SD");
    	array.put(746, "SR");
    	array.put(653, "SZ");
    	array.put(240, "SE");
    	array.put(228, "CH");
    	array.put(417, "SY");
    	array.put(466, "TW");
    	array.put(436, "TJ");
    	array.put(640, "TZ");
    	array.put(520, "TH");
    	array.put(615, "TG");
    	array.put(539, "TO");
    	array.put(374, "TT");
    	array.put(605, "TN");
    	array.put(286, "TR");
    	array.put(438, "TM");
    	array.put(376, "TC");
    	array.put(641, "UG");
    	array.put(255, "UA");
    	// Keys 424, 430 and 431 all give "AE"; the table has no inverse, so a country code alone
    	// cannot tell which key it came from.
    	array.put(424, "AE");
    	array.put(430, "AE");
    	array.put(431, "AE");
    	array.put(235, "GB");
    	array.put(234, "GB");
    	// The seven keys 310 through 316 all map to "US", the widest run of shared keys in the
    	// table.
    	array.put(310, "US");
    	array.put(311, "US");
    	array.put(312, "US");
    	array.put(313, "US");
    	array.put(314, "US");
    	array.put(315, "US");
    	array.put(316, "US");
    	array.put(332, "VI");
    	array.put(748, "UY");
    	array.put(434, "UZ");
    	array.put(541, "VU");
    	array.put(225, "VA");
    	array.put(734, "VE");
    	array.put(452, "VN");
    	array.put(543, "WF");
    	array.put(421, "YE");
    	array.put(645, "ZM");
    	// Last entry; after this block the array holds one value per distinct key, so the two puts
    	// each for 340 and 425 leave a single entry apiece.
    	array.put(648, "ZW");
    }
}
