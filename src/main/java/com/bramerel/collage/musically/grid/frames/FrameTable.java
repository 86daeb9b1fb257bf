/*
 * Holds a fixed catalogue of 41 frame entries, built once in a static initializer when the class
 * is first used. Callers read entries by index through the public frames array. Every entry passes
 * 0f for its two float arguments and drawable resource ids for the other three.
 */
package com.bramerel.collage.musically.grid.frames;

import dsa.love.photo.frames.R;

import com.bramerel.collage.musically.grid.framelibrary.FrameItem;

public class FrameTable {
	/**
	 * The length of 41 matches indexes 0 to 40, which are all filled below, so every slot is
	 * non-null once the class is initialized. Reading index 41 or higher throws
	 * ArrayIndexOutOfBoundsException. The reference is final, but the array is not, so any caller
	 * can overwrite a slot, and every other reader sees that change because the array is one
	 * shared static.
	 */
	public final static FrameItem[] frames = new FrameItem[41];

	static {
		// Index 0 is the only entry whose third resource differs from its first two: it takes
		// no_pattern_frame. Its first two arguments reuse the 01 frame drawable, the same one
		// index 1 uses, so the two entries differ only in that last argument.
		frames[0] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_01, R.drawable.frame_love_photo_editor_01, R.drawable.no_pattern_frame);

		// From index 1 to 40, each entry passes one drawable for all three resource arguments, and
		// the number in the resource name equals the index. Adding a frame means growing the array
		// length above and appending the next numbered entry, keeping the index and name in step.
		frames[1] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_01, R.drawable.frame_love_photo_editor_01, R.drawable.frame_love_photo_editor_01);
		frames[2] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_02, R.drawable.frame_love_photo_editor_02, R.drawable.frame_love_photo_editor_02);
		frames[3] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_03, R.drawable.frame_love_photo_editor_03, R.drawable.frame_love_photo_editor_03);
		frames[4] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_04, R.drawable.frame_love_photo_editor_04, R.drawable.frame_love_photo_editor_04);
		frames[5] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_05, R.drawable.frame_love_photo_editor_05, R.drawable.frame_love_photo_editor_05);
		frames[6] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_06, R.drawable.frame_love_photo_editor_06, R.drawable.frame_love_photo_editor_06);
		frames[7] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_07, R.drawable.frame_love_photo_editor_07, R.drawable.frame_love_photo_editor_07);
		frames[8] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_08, R.drawable.frame_love_photo_editor_08, R.drawable.frame_love_photo_editor_08);
		frames[9] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_09, R.drawable.frame_love_photo_editor_09, R.drawable.frame_love_photo_editor_09);
		frames[10] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_10, R.drawable.frame_love_photo_editor_10, R.drawable.frame_love_photo_editor_10);
		frames[11] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_11, R.drawable.frame_love_photo_editor_11, R.drawable.frame_love_photo_editor_11);
		frames[12] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_12, R.drawable.frame_love_photo_editor_12, R.drawable.frame_love_photo_editor_12);
		frames[13] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_13, R.drawable.frame_love_photo_editor_13, R.drawable.frame_love_photo_editor_13);
		frames[14] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_14, R.drawable.frame_love_photo_editor_14, R.drawable.frame_love_photo_editor_14);
		frames[15] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_15, R.drawable.frame_love_photo_editor_15, R.drawable.frame_love_photo_editor_15);
		frames[16] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_16, R.drawable.frame_love_photo_editor_16, R.drawable.frame_love_photo_editor_16);
		frames[17] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_17, R.drawable.frame_love_photo_editor_17, R.drawable.frame_love_photo_editor_17);
		frames[18] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_18, R.drawable.frame_love_photo_editor_18, R.drawable.frame_love_photo_editor_18);
		frames[19] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_19, R.drawable.frame_love_photo_editor_19, R.drawable.frame_love_photo_editor_19);
		frames[20] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_20, R.drawable.frame_love_photo_editor_20, R.drawable.frame_love_photo_editor_20);
		frames[21] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_21, R.drawable.frame_love_photo_editor_21, R.drawable.frame_love_photo_editor_21);
		frames[22] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_22, R.drawable.frame_love_photo_editor_22, R.drawable.frame_love_photo_editor_22);
		frames[23] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_23, R.drawable.frame_love_photo_editor_23, R.drawable.frame_love_photo_editor_23);
		frames[24] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_24, R.drawable.frame_love_photo_editor_24, R.drawable.frame_love_photo_editor_24);
		frames[25] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_25, R.drawable.frame_love_photo_editor_25, R.drawable.frame_love_photo_editor_25);
		frames[26] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_26, R.drawable.frame_love_photo_editor_26, R.drawable.frame_love_photo_editor_26);
		frames[27] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_27, R.drawable.frame_love_photo_editor_27, R.drawable.frame_love_photo_editor_27);
		frames[28] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_28, R.drawable.frame_love_photo_editor_28, R.drawable.frame_love_photo_editor_28);
		frames[29] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_29, R.drawable.frame_love_photo_editor_29, R.drawable.frame_love_photo_editor_29);
		frames[30] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_30, R.drawable.frame_love_photo_editor_30, R.drawable.frame_love_photo_editor_30);
		frames[31] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_31, R.drawable.frame_love_photo_editor_31, R.drawable.frame_love_photo_editor_31);
		frames[32] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_32, R.drawable.frame_love_photo_editor_32, R.drawable.frame_love_photo_editor_32);
		frames[33] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_33, R.drawable.frame_love_photo_editor_33, R.drawable.frame_love_photo_editor_33);
		frames[34] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_34, R.drawable.frame_love_photo_editor_34, R.drawable.frame_love_photo_editor_34);
		frames[35] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_35, R.drawable.frame_love_photo_editor_35, R.drawable.frame_love_photo_editor_35);
		frames[36] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_36, R.drawable.frame_love_photo_editor_36, R.drawable.frame_love_photo_editor_36);
		frames[37] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_37, R.drawable.frame_love_photo_editor_37, R.drawable.frame_love_photo_editor_37);
		frames[38] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_38, R.drawable.frame_love_photo_editor_38, R.drawable.frame_love_photo_editor_38);
		frames[39] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_39, R.drawable.frame_love_photo_editor_39, R.drawable.frame_love_photo_editor_39);
		frames[40] = new FrameItem(0f, 0f, R.drawable.frame_love_photo_editor_40, R.drawable.frame_love_photo_editor_40, R.drawable.frame_love_photo_editor_40);
	}
}
