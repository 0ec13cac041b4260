/*
 * Stores seventy-six public int arrays of fixed numbers and nothing else: the class has no methods
 * and no other state, and nothing in it reads the arrays. Each field is static and final, but
 * final fixes only the reference, so any code that can see the class can still overwrite an
 * element, and every reader then sees the change. Every array except the empty styleableAttrs04
 * lists its values in strictly ascending order, so no array repeats a value and any eight-digit
 * values come before the ten-digit ones. An entry's index is just its position, so inserting or
 * removing a value shifts the index of every later entry.
 */
package com.fentazo.app;

/**
 * Every member is static, so reading a field needs no instance; with no constructor declared, the
 * compiler supplies a public no-argument one.
 */
public final class StyleableAttrs {
  /**
   * Twenty-nine ten-digit values and no eight-digit ones; 2130968770 sits at index 12, right after
   * the run 2130968725 to 2130968730 at indices 3 to 8, and the same value also appears in
   * styleableAttrs11, 21, 35, 53 and 63.
   */
  public static final int[] styleableAttrs01 = {
          2130968625,
          2130968626,
          2130968627,
          2130968725,
          2130968726,
          2130968727,
          2130968728,
          2130968729,
          2130968730,
          2130968744,
          2130968750,
          2130968751,
          2130968770,
          2130968812,
          2130968817,
          2130968822,
          2130968823,
          2130968825,
          2130968837,
          2130968847,
          2130968886,
          2130968898,
          2130968915,
          2130968919,
          2130968920,
          2130968967,
          2130968970,
          2130969040,
          2130969050
  };

  /**
   * One-element array, so index 0 is its only valid index; 16842931 is also index 0 of
   * styleableAttrs32 and styleableAttrs44.
   */
  public static final int[] styleableAttrs02 = {
          16842931
  };

  /**
   * Its single value 16843071 is also the first entry of styleableAttrs24.
   */
  public static final int[] styleableAttrs03 = {
          16843071
  };

  /**
   * The empty initializer yields a zero-length array, not null, so length is 0 and reading any
   * index throws ArrayIndexOutOfBoundsException.
   */
  public static final int[] styleableAttrs04 = {

  };

  /**
   * Six ten-digit values; every one except 2130968705 also appears in styleableAttrs01, for
   * example 2130968625 at index 0 of both.
   */
  public static final int[] styleableAttrs05 = {
          2130968625,
          2130968626,
          2130968705,
          2130968812,
          2130968970,
          2130969050
  };

  public static final int[] styleableAttrs06 = {
          2130968775,
          2130968838
  };

  /**
   * One eight-digit value at index 0, then seven ten-digit values at indices 1 to 7.
   */
  public static final int[] styleableAttrs07 = {
          16842994,
          2130968659,
          2130968660,
          2130968875,
          2130968876,
          2130968895,
          2130968943,
          2130968944
  };

  /**
   * Six eight-digit values, equal in content and order to styleableAttrs65; they are two separate
   * array objects, so writing an element of one leaves the other unchanged.
   */
  public static final int[] styleableAttrs08 = {
          16843036,
          16843156,
          16843157,
          16843158,
          16843532,
          16843533
  };

  /**
   * Two values; the second, 16843161, is also the first entry of styleableAttrs10 and the only
   * entry of styleableAttrs66.
   */
  public static final int[] styleableAttrs09 = {
          16842960,
          16843161
  };

  public static final int[] styleableAttrs10 = {
          16843161,
          16843849,
          16843850,
          16843851
  };

  /**
   * Three eight-digit values at indices 0 to 2, then three ten-digit values at indices 3 to 5.
   */
  public static final int[] styleableAttrs11 = {
          16842964,
          16843919,
          16844096,
          2130968770,
          2130968776,
          2130968868
  };

  /**
   * Four consecutive values, so index i holds 2130968957 + i; for example, index 3 holds
   * 2130968960.
   */
  public static final int[] styleableAttrs12 = {
          2130968957,
          2130968958,
          2130968959,
          2130968960
  };

  public static final int[] styleableAttrs13 = {
          2130968866,
          2130968867
  };

  public static final int[] styleableAttrs14 = {
          16843033,
          2130968954,
          2130969038,
          2130969039
  };

  /**
   * Index 0 holds the only eight-digit value, 16843074, which also appears in styleableAttrs67;
   * indices 1 to 3 hold 2130969035 to 2130969037 in steps of one.
   */
  public static final int[] styleableAttrs15 = {
          16843074,
          2130969035,
          2130969036,
          2130969037
  };

  /**
   * Seven eight-digit values; the first, 16842804, is also index 0 of styleableAttrs17, 25 and 72.
   */
  public static final int[] styleableAttrs16 = {
          16842804,
          16843117,
          16843118,
          16843119,
          16843120,
          16843666,
          16843667
  };

  /**
   * Twenty-one values with one eight-digit value at index 0; the ten-digit values 2130968798,
   * 2130968806, 2130969002 and 2130969028 here are the same four that end styleableAttrs70.
   */
  public static final int[] styleableAttrs17 = {
          16842804,
          2130968620,
          2130968621,
          2130968622,
          2130968623,
          2130968624,
          2130968755,
          2130968756,
          2130968757,
          2130968758,
          2130968760,
          2130968761,
          2130968762,
          2130968763,
          2130968795,
          2130968798,
          2130968806,
          2130968855,
          2130968869,
          2130969002,
          2130969028
  };

  /**
   * The largest array, with 125 entries: two eight-digit values at indices 0 and 1, then the run
   * 2130968576 to 2130968588 at indices 2 to 14; 2130968589 is skipped, so 2130968590 sits at
   * index 15.
   */
  public static final int[] styleableAttrs18 = {
          16842839,
          16842926,
          2130968576,
          2130968577,
          2130968578,
          2130968579,
          2130968580,
          2130968581,
          2130968582,
          2130968583,
          2130968584,
          2130968585,
          2130968586,
          2130968587,
          2130968588,
          2130968590,
          2130968591,
          2130968592,
          2130968593,
          2130968594,
          2130968595,
          2130968596,
          2130968597,
          2130968598,
          2130968599,
          2130968600,
          2130968601,
          2130968602,
          2130968603,
          2130968604,
          2130968605,
          2130968606,
          2130968609,
          2130968610,
          2130968611,
          2130968612,
          2130968613,
          2130968619,
          2130968638,
          2130968652,
          2130968653,
          2130968654,
          2130968655,
          2130968656,
          2130968662,
          2130968663,
          2130968673,
          2130968678,
          2130968711,
          2130968712,
          2130968713,
          2130968714,
          2130968715,
          2130968716,
          2130968717,
          2130968718,
          2130968719,
          2130968722,
          2130968737,
          2130968746,
          2130968747,
          2130968748,
          2130968752,
          2130968754,
          2130968765,
          2130968766,
          2130968767,
          2130968768,
          2130968769,
          2130968822,
          2130968836,
          2130968871,
          2130968872,
          2130968873,
          2130968874,
          2130968877,
          2130968878,
          2130968879,
          2130968880,
          2130968881,
          2130968882,
          2130968883,
          2130968884,
          2130968885,
          2130968906,
          2130968907,
          2130968908,
          2130968914,
          2130968916,
          2130968923,
          2130968924,
          2130968925,
          2130968926,
          2130968935,
          2130968936,
          2130968937,
          2130968938,
          2130968951,
          2130968952,
          2130968974,
          2130969013,
          2130969014,
          2130969015,
          2130969016,
          2130969018,
          2130969019,
          2130969020,
          2130969021,
          2130969024,
          2130969025,
          2130969052,
          2130969053,
          2130969054,
          2130969055,
          2130969062,
          2130969064,
          2130969065,
          2130969066,
          2130969067,
          2130969068,
          2130969069,
          2130969070,
          2130969071,
          2130969072,
          2130969073
  };

  /**
   * Two values; 2130968710 also appears in styleableAttrs34.
   */
  public static final int[] styleableAttrs19 = {
          2130968710,
          2130968749
  };

  /**
   * Six ten-digit values; 2130968628 at index 0 also appears in styleableAttrs35, 47 and 75.
   */
  public static final int[] styleableAttrs20 = {
          2130968628,
          2130968784,
          2130968785,
          2130968786,
          2130968787,
          2130968818
  };

  public static final int[] styleableAttrs21 = {
          2130968770,
          2130968841,
          2130968843,
          2130968845,
          2130968846,
          2130968850,
          2130968851,
          2130968852,
          2130968854,
          2130968894
  };

  /**
   * Skips 2130968634 between 2130968633 and 2130968635, so 2130968635 sits at index 2; the skipped
   * value is the only entry of styleableAttrs59.
   */
  public static final int[] styleableAttrs22 = {
          2130968632,
          2130968633,
          2130968635,
          2130968636
  };

  public static final int[] styleableAttrs23 = {
          2130968614
  };

  /**
   * Thirteen values: eight-digit values at indices 0 and 1, the run 2130968666 to 2130968671 at
   * indices 2 to 7, and 2130968731 to 2130968735 at indices 8 to 12.
   */
  public static final int[] styleableAttrs24 = {
          16843071,
          16843072,
          2130968666,
          2130968667,
          2130968668,
          2130968669,
          2130968670,
          2130968671,
          2130968731,
          2130968732,
          2130968733,
          2130968734,
          2130968735
  };

  /**
   * Thirty-four values: five eight-digit values at indices 0 to 4, so the first ten-digit value,
   * 2130968675, is at index 5.
   */
  public static final int[] styleableAttrs25 = {
          16842804,
          16842923,
          16843039,
          16843087,
          16843237,
          2130968675,
          2130968676,
          2130968677,
          2130968679,
          2130968680,
          2130968681,
          2130968683,
          2130968684,
          2130968685,
          2130968686,
          2130968687,
          2130968688,
          2130968693,
          2130968694,
          2130968695,
          2130968698,
          2130968699,
          2130968700,
          2130968701,
          2130968702,
          2130968703,
          2130968704,
          2130968816,
          2130968826,
          2130968830,
          2130968928,
          2130968941,
          2130969026,
          2130969029
  };

  public static final int[] styleableAttrs26 = {
          2130968674,
          2130968689,
          2130968690,
          2130968691,
          2130968945,
          2130968946
  };

  /**
   * Sixteen ten-digit values; 2130969040 here also appears in styleableAttrs01 and
   * styleableAttrs73.
   */
  public static final int[] styleableAttrs27 = {
          2130968708,
          2130968709,
          2130968736,
          2130968777,
          2130968778,
          2130968779,
          2130968780,
          2130968781,
          2130968782,
          2130968783,
          2130968930,
          2130968932,
          2130968962,
          2130969040,
          2130969041,
          2130969051
  };

  public static final int[] styleableAttrs28 = {
          2130968861,
          2130968862
  };

  /**
   * Two eight-digit values followed by one ten-digit value at index 2; 16843173 is also index 0 of
   * styleableAttrs42.
   */
  public static final int[] styleableAttrs29 = {
          16843173,
          16843551,
          2130968615
  };

  public static final int[] styleableAttrs30 = {
          16843015,
          2130968657,
          2130968664,
          2130968665
  };

  public static final int[] styleableAttrs31 = {
          2130968853,
          2130968961
  };

  /**
   * 16842931 at index 0, then runs 2130968858 to 2130968860 and 2130968863 to 2130968865; the two
   * skipped values, 2130968861 and 2130968862, are the whole of styleableAttrs28.
   */
  public static final int[] styleableAttrs32 = {
          16842931,
          2130968858,
          2130968859,
          2130968860,
          2130968863,
          2130968864,
          2130968865
  };

  /**
   * Same two values as indices 0 and 1 of styleableAttrs49.
   */
  public static final int[] styleableAttrs33 = {
          2130968641,
          2130968642
  };

  public static final int[] styleableAttrs34 = {
          2130968617,
          2130968618,
          2130968630,
          2130968710,
          2130968759,
          2130968809,
          2130968950,
          2130969031
  };

  /**
   * Thirteen ten-digit values; its first two, 2130968628 and 2130968629, also open
   * styleableAttrs47 at indices 4 and 5 and styleableAttrs75 at indices 1 and 2.
   */
  public static final int[] styleableAttrs35 = {
          2130968628,
          2130968629,
          2130968637,
          2130968770,
          2130968788,
          2130968789,
          2130968816,
          2130968824,
          2130968892,
          2130968918,
          2130968928,
          2130968941,
          2130969061
  };

  public static final int[] styleableAttrs36 = {
          2130968631
  };

  public static final int[] styleableAttrs37 = {
          2130968848,
          2130968870
  };

  /**
   * Six consecutive values, so index i holds 2130968799 + i, from 2130968799 at index 0 to
   * 2130968804 at index 5.
   */
  public static final int[] styleableAttrs38 = {
          2130968799,
          2130968800,
          2130968801,
          2130968802,
          2130968803,
          2130968804
  };

  /**
   * Ten values split evenly: eight-digit ones at indices 0 to 4 and ten-digit ones at indices 5 to
   * 9.
   */
  public static final int[] styleableAttrs39 = {
          16844082,
          16844083,
          16844095,
          16844143,
          16844144,
          2130968797,
          2130968805,
          2130968806,
          2130968807,
          2130969060
  };

  public static final int[] styleableAttrs40 = {
          16843017,
          16843264,
          2130968808
  };

  /**
   * Twelve eight-digit values and no ten-digit ones; the last four, 16844048 to 16844051, are
   * consecutive at indices 8 to 11.
   */
  public static final int[] styleableAttrs41 = {
          16843165,
          16843166,
          16843169,
          16843170,
          16843171,
          16843172,
          16843265,
          16843275,
          16844048,
          16844049,
          16844050,
          16844051
  };

  public static final int[] styleableAttrs42 = {
          16843173,
          16844052
  };

  /**
   * Nine values: five eight-digit ones at indices 0 to 4, then four ten-digit ones; 2130968751 at
   * index 5 also appears in styleableAttrs01.
   */
  public static final int[] styleableAttrs43 = {
          16842927,
          16842948,
          16843046,
          16843047,
          16843048,
          2130968751,
          2130968753,
          2130968893,
          2130968940
  };

  public static final int[] styleableAttrs44 = {
          16842931,
          16842996,
          16842997,
          16843137
  };

  public static final int[] styleableAttrs45 = {
          16843436,
          16843437
  };

  public static final int[] styleableAttrs46 = {
          2130968697,
          2130968834,
          2130968835
  };

  /**
   * Sixteen values: eight-digit ones at indices 0 to 3, ten-digit ones at indices 4 to 15; indices
   * 14 and 15 hold the same two values as styleableAttrs48.
   */
  public static final int[] styleableAttrs47 = {
          16843191,
          16843192,
          16843193,
          16843194,
          2130968628,
          2130968629,
          2130968739,
          2130968825,
          2130968827,
          2130968828,
          2130968829,
          2130968831,
          2130968832,
          2130968928,
          2130968963,
          2130968964
  };

  /**
   * Equal to the last two entries of styleableAttrs47, but here they sit at indices 0 and 1.
   */
  public static final int[] styleableAttrs48 = {
          2130968963,
          2130968964
  };

  /**
   * Thirty-two ten-digit values; it includes 2130968998, the one value missing from the run in
   * styleableAttrs69.
   */
  public static final int[] styleableAttrs49 = {
          2130968641,
          2130968642,
          2130968682,
          2130968692,
          2130968696,
          2130968711,
          2130968712,
          2130968718,
          2130968719,
          2130968721,
          2130968769,
          2130968796,
          2130968888,
          2130968889,
          2130968899,
          2130968931,
          2130968947,
          2130968998,
          2130969003,
          2130969004,
          2130969005,
          2130969006,
          2130969007,
          2130969008,
          2130969009,
          2130969010,
          2130969011,
          2130969012,
          2130969017,
          2130969022,
          2130969023,
          2130969027
  };

  public static final int[] styleableAttrs50 = {
          16842766,
          16842960,
          16843156,
          16843230,
          16843231,
          16843232
  };

  /**
   * Twenty-three values: thirteen eight-digit ones at indices 0 to 12 and ten ten-digit ones at
   * indices 13 to 22.
   */
  public static final int[] styleableAttrs51 = {
          16842754,
          16842766,
          16842960,
          16843014,
          16843156,
          16843230,
          16843231,
          16843233,
          16843234,
          16843235,
          16843236,
          16843237,
          16843375,
          2130968589,
          2130968607,
          2130968608,
          2130968616,
          2130968724,
          2130968831,
          2130968832,
          2130968900,
          2130968939,
          2130969056
  };

  /**
   * Nine values: the run 16843052 to 16843057 fills indices 1 to 6, and the two ten-digit values
   * come last at indices 7 and 8.
   */
  public static final int[] styleableAttrs52 = {
          16842926,
          16843052,
          16843053,
          16843054,
          16843055,
          16843056,
          16843057,
          2130968917,
          2130968965
  };

  /**
   * Twelve values: three eight-digit ones at indices 0 to 2, then nine ten-digit ones at indices 3
   * to 11.
   */
  public static final int[] styleableAttrs53 = {
          16842964,
          16842973,
          16843039,
          2130968770,
          2130968811,
          2130968841,
          2130968842,
          2130968844,
          2130968846,
          2130968849,
          2130968852,
          2130968894
  };

  public static final int[] styleableAttrs54 = {
          16843126,
          16843465,
          2130968901
  };

  public static final int[] styleableAttrs55 = {
          2130968956
  };

  public static final int[] styleableAttrs56 = {
          2130968902,
          2130968905
  };

  /**
   * Eleven values: two eight-digit ones, then the run 2130968790 to 2130968794 at indices 2 to 6,
   * then four more ten-digit values.
   */
  public static final int[] styleableAttrs57 = {
          16842948,
          16842993,
          2130968790,
          2130968791,
          2130968792,
          2130968793,
          2130968794,
          2130968857,
          2130968927,
          2130968949,
          2130968955
  };

  public static final int[] styleableAttrs58 = {
          2130968839
  };

  /**
   * Its single value is the one skipped inside styleableAttrs22.
   */
  public static final int[] styleableAttrs59 = {
          2130968634
  };

  /**
   * Seventeen values: four eight-digit ones at indices 0 to 3, then thirteen ten-digit ones at
   * indices 4 to 16.
   */
  public static final int[] styleableAttrs60 = {
          16842970,
          16843039,
          16843296,
          16843364,
          2130968698,
          2130968723,
          2130968745,
          2130968810,
          2130968833,
          2130968856,
          2130968921,
          2130968922,
          2130968933,
          2130968934,
          2130968966,
          2130968971,
          2130969063
  };

  public static final int[] styleableAttrs61 = {
          2130968661,
          2130968720,
          2130968929
  };

  public static final int[] styleableAttrs62 = {
          2130968947,
          2130968948
  };

  /**
   * 16843039 at index 0 also appears in styleableAttrs25, 53 and 60.
   */
  public static final int[] styleableAttrs63 = {
          16843039,
          2130968770,
          2130968890
  };

  /**
   * Four eight-digit values, then 2130968915 at index 4, a value that also appears in
   * styleableAttrs01 and styleableAttrs73.
   */
  public static final int[] styleableAttrs64 = {
          16842930,
          16843126,
          16843131,
          16843362,
          2130968915
  };

  /**
   * Element-by-element equal to styleableAttrs08, yet a distinct array object.
   */
  public static final int[] styleableAttrs65 = {
          16843036,
          16843156,
          16843157,
          16843158,
          16843532,
          16843533
  };

  public static final int[] styleableAttrs66 = {
          16843161
  };

  /**
   * Fourteen values: three eight-digit ones at indices 0 to 2, eleven ten-digit ones after them,
   * ending with the run 2130969057 to 2130969059 at indices 11 to 13.
   */
  public static final int[] styleableAttrs67 = {
          16843044,
          16843045,
          16843074,
          2130968942,
          2130968953,
          2130968972,
          2130968973,
          2130968975,
          2130969032,
          2130969033,
          2130969034,
          2130969057,
          2130969058,
          2130969059
  };

  public static final int[] styleableAttrs68 = {
          16842754,
          16842994,
          16843087
  };

  /**
   * Twenty-five values: 2130968976 to 2130968997 fill indices 0 to 21, then 2130968998 is skipped,
   * so index 22 holds 2130968999 and indices 23 and 24 hold 2130969000 and 2130969001.
   */
  public static final int[] styleableAttrs69 = {
          2130968976,
          2130968977,
          2130968978,
          2130968979,
          2130968980,
          2130968981,
          2130968982,
          2130968983,
          2130968984,
          2130968985,
          2130968986,
          2130968987,
          2130968988,
          2130968989,
          2130968990,
          2130968991,
          2130968992,
          2130968993,
          2130968994,
          2130968995,
          2130968996,
          2130968997,
          2130968999,
          2130969000,
          2130969001
  };

  /**
   * Sixteen values: twelve eight-digit ones at indices 0 to 11, then four ten-digit ones at
   * indices 12 to 15.
   */
  public static final int[] styleableAttrs70 = {
          16842901,
          16842902,
          16842903,
          16842904,
          16842906,
          16842907,
          16843105,
          16843106,
          16843107,
          16843108,
          16843692,
          16844165,
          2130968798,
          2130968806,
          2130969002,
          2130969028
  };

  /**
   * Twenty-eight values: two eight-digit ones at indices 0 and 1, then twenty-six ten-digit ones.
   */
  public static final int[] styleableAttrs71 = {
          16842906,
          16843088,
          2130968643,
          2130968644,
          2130968645,
          2130968646,
          2130968647,
          2130968648,
          2130968649,
          2130968650,
          2130968651,
          2130968740,
          2130968741,
          2130968742,
          2130968743,
          2130968773,
          2130968774,
          2130968813,
          2130968814,
          2130968815,
          2130968819,
          2130968820,
          2130968821,
          2130968909,
          2130968910,
          2130968911,
          2130968912,
          2130968913
  };

  public static final int[] styleableAttrs72 = {
          16842804,
          2130968771,
          2130968772
  };

  /**
   * Thirty values; the run 2130968725 to 2130968730 sits at indices 5 to 10 here but at 3 to 8 in
   * styleableAttrs01, so a value's index in one array says nothing about its index in another;
   * 2130969042 to 2130969049 fill indices 22 to 29.
   */
  public static final int[] styleableAttrs73 = {
          16842927,
          16843072,
          2130968658,
          2130968706,
          2130968707,
          2130968725,
          2130968726,
          2130968727,
          2130968728,
          2130968729,
          2130968730,
          2130968886,
          2130968887,
          2130968891,
          2130968894,
          2130968896,
          2130968897,
          2130968915,
          2130968967,
          2130968968,
          2130968969,
          2130969040,
          2130969042,
          2130969043,
          2130969044,
          2130969045,
          2130969046,
          2130969047,
          2130969048,
          2130969049
  };

  public static final int[] styleableAttrs74 = {
          16842752,
          16842970,
          2130968903,
          2130968904,
          2130969030
  };

  public static final int[] styleableAttrs75 = {
          16842964,
          2130968628,
          2130968629
  };

  /**
   * The last array holds three eight-digit values; 16842960 is also index 0 of styleableAttrs09
   * and styleableAttrs50.
   */
  public static final int[] styleableAttrs76 = {
          16842960,
          16842994,
          16842995
  };
}
