/*
 * Holds the colour and icon resource tables for the list and toolbar themes, shared through one
 * lazily created instance. Every table has 20 entries indexed by the public theme field, which
 * starts at 2 and which callers may change at run time; ListLine, for example, reads
 * folderIcon[theme]. Entries come in triples per accent colour: green, blue, yellow, red, orange
 * and pink. A black entry at 18 and a white one at 19 follow.
 */
package com.quameto.app.ursafeexplorer.ui;

import com.quameto.app.ursafeexplorer.library.R;

public class Theme {
	private static Theme _singletonInstance = null;
	/**
	 * Current theme index; it must stay within 0 to 19, as no lookup checks bounds. Index 2 gives
	 * a black list background, white text and green icons.
	 */
	public int theme = 2;
	/**
	 * In each colour triple the first two variants use a white background and the third a black
	 * one; 18 is white and 19 black.
	 */
	public int[] listBack = { R.color.white, R.color.white, R.color.black,
			R.color.white, R.color.white, R.color.black, R.color.white,
			R.color.white, R.color.black, R.color.white, R.color.white,
			R.color.black, R.color.white, R.color.white, R.color.black,
			R.color.white, R.color.white, R.color.black, R.color.white,
			R.color.black };
	/**
	 * Primary text colour is black, then the accent colour, then white within each triple, so
	 * accent-coloured text appears only on the middle, white-background variant.
	 */
	public int[] listFont1 = { R.color.black, R.color.green, R.color.white,
			R.color.black, R.color.blue, R.color.white, R.color.black,
			R.color.yellow, R.color.white, R.color.black, R.color.red,
			R.color.white, R.color.black, R.color.orange, R.color.white,
			R.color.black, R.color.pink, R.color.white, R.color.black,
			R.color.white };
	/**
	 * Secondary text is dark gray wherever listBack is white and translucent white wherever it is
	 * black.
	 */
	public int[] listFont2 = { R.color.darkGray, R.color.darkGray,
			R.color.transWhite, R.color.darkGray, R.color.darkGray,
			R.color.transWhite, R.color.darkGray, R.color.darkGray,
			R.color.transWhite, R.color.darkGray, R.color.darkGray,
			R.color.transWhite, R.color.darkGray, R.color.darkGray,
			R.color.transWhite, R.color.darkGray, R.color.darkGray,
			R.color.transWhite, R.color.darkGray, R.color.transWhite };
	/**
	 * Highlight for selected rows, following the same black, accent, white pattern as listFont1 in
	 * translucent form.
	 */
	public int[] listSelected = { R.color.transBlack, R.color.transGreen,
			R.color.transWhite, R.color.transBlack, R.color.transBlue,
			R.color.transWhite, R.color.transBlack, R.color.transYellow,
			R.color.transWhite, R.color.transBlack, R.color.transRed,
			R.color.transWhite, R.color.transBlack, R.color.transOrange,
			R.color.transWhite, R.color.transBlack, R.color.transPink,
			R.color.transWhite, R.color.transBlack, R.color.transWhite, };

	/**
	 * Icon tables from here to infoIcon hold one drawable per colour, repeated three times so all
	 * variants of a colour share icons; 18 uses the black set and 19 the white set.
	 */
	public int[] folderIcon = { R.drawable.folder_green, R.drawable.folder_green,
			R.drawable.folder_green, R.drawable.folder_blue,
			R.drawable.folder_blue, R.drawable.folder_blue,
			R.drawable.folder_yellow, R.drawable.folder_yellow,
			R.drawable.folder_yellow, R.drawable.folder_red,
			R.drawable.folder_red, R.drawable.folder_red,
			R.drawable.folder_orange, R.drawable.folder_orange,
			R.drawable.folder_orange, R.drawable.folder_pink,
			R.drawable.folder_pink, R.drawable.folder_pink,
			R.drawable.folder_black, R.drawable.folder_white };

	public int[] backIcon = { R.drawable.back_green, R.drawable.back_green,
			R.drawable.back_green, R.drawable.back_blue, R.drawable.back_blue,
			R.drawable.back_blue, R.drawable.back_yellow,
			R.drawable.back_yellow, R.drawable.back_yellow,
			R.drawable.back_red, R.drawable.back_red, R.drawable.back_red,
			R.drawable.back_orange, R.drawable.back_orange,
			R.drawable.back_orange, R.drawable.back_pink,
			R.drawable.back_pink, R.drawable.back_pink,
			R.drawable.back_black, R.drawable.back_white, };

	public int[] selIcon = { R.drawable.sel_green, R.drawable.sel_green,
			R.drawable.sel_green, R.drawable.sel_blue, R.drawable.sel_blue,
			R.drawable.sel_blue, R.drawable.sel_yellow, R.drawable.sel_yellow,
			R.drawable.sel_yellow, R.drawable.sel_red, R.drawable.sel_red,
			R.drawable.sel_red, R.drawable.sel_orange, R.drawable.sel_orange,
			R.drawable.sel_orange, R.drawable.sel_pink, R.drawable.sel_pink,
			R.drawable.sel_pink, R.drawable.sel_black, R.drawable.sel_white, };

	public int[] newIcon = { R.drawable.add_green, R.drawable.add_green,
			R.drawable.add_green, R.drawable.add_blue, R.drawable.add_blue,
			R.drawable.add_blue, R.drawable.add_yellow, R.drawable.add_yellow,
			R.drawable.add_yellow, R.drawable.add_red, R.drawable.add_red,
			R.drawable.add_red, R.drawable.add_orange, R.drawable.add_orange,
			R.drawable.add_orange, R.drawable.add_pink, R.drawable.add_pink,
			R.drawable.add_pink, R.drawable.add_black, R.drawable.add_white, };

	public int[] syncIcon = { R.drawable.sync_green, R.drawable.sync_green,
			R.drawable.sync_green, R.drawable.sync_blue, R.drawable.sync_blue,
			R.drawable.sync_blue, R.drawable.sync_yellow,
			R.drawable.sync_yellow, R.drawable.sync_yellow, R.drawable.sync_red,
			R.drawable.sync_red, R.drawable.sync_red, R.drawable.sync_orange,
			R.drawable.sync_orange, R.drawable.sync_orange,
			R.drawable.sync_pink, R.drawable.sync_pink, R.drawable.sync_pink,
			R.drawable.sync_black, R.drawable.sync_white, };

	public int[] helpIcon = { R.drawable.help_green, R.drawable.help_green,
			R.drawable.help_green, R.drawable.help_blue, R.drawable.help_blue,
			R.drawable.help_blue, R.drawable.help_yellow, R.drawable.help_yellow,
			R.drawable.help_yellow, R.drawable.help_red, R.drawable.help_red,
			R.drawable.help_red, R.drawable.help_orange, R.drawable.help_orange,
			R.drawable.help_orange, R.drawable.help_pink, R.drawable.help_pink,
			R.drawable.help_pink, R.drawable.help_black, R.drawable.help_white, };

	public int[] shareIcon = { R.drawable.share_green, R.drawable.share_green,
			R.drawable.share_green, R.drawable.share_blue,
			R.drawable.share_blue, R.drawable.share_blue,
			R.drawable.share_yellow, R.drawable.share_yellow,
			R.drawable.share_yellow, R.drawable.share_red, R.drawable.share_red,
			R.drawable.share_red, R.drawable.share_orange,
			R.drawable.share_orange, R.drawable.share_orange,
			R.drawable.share_pink, R.drawable.share_pink, R.drawable.share_pink,
			R.drawable.share_black, R.drawable.share_white };

	public int[] infoIcon = { R.drawable.info_green, R.drawable.info_green,
			R.drawable.info_green, R.drawable.info_blue, R.drawable.info_blue,
			R.drawable.info_blue, R.drawable.info_yellow, R.drawable.info_yellow,
			R.drawable.info_yellow, R.drawable.info_red, R.drawable.info_red,
			R.drawable.info_red, R.drawable.info_orange, R.drawable.info_orange,
			R.drawable.info_orange, R.drawable.info_pink, R.drawable.info_pink,
			R.drawable.info_pink, R.drawable.info_black, R.drawable.info_white };
	
	/**
	 * Clipboard bar background uses the plain accent colour, with black at 18 and white at 19.
	 */
	public int[] clipbBack = { R.color.green, R.color.green,
			R.color.green, R.color.blue, R.color.blue,
			R.color.blue, R.color.yellow, R.color.yellow,
			R.color.yellow, R.color.red, R.color.red,
			R.color.red, R.color.orange, R.color.orange,
			R.color.orange, R.color.pink, R.color.pink,
			R.color.pink, R.color.black, R.color.white };
	
	/**
	 * Clipboard text is white on green, blue and black backgrounds, and black on the other colours
	 * and on white.
	 */
	public int[] clipbFont = { R.color.white, R.color.white,
			R.color.white, R.color.white, R.color.white,
			R.color.white, R.color.black, R.color.black,
			R.color.black, R.color.black, R.color.black,
			R.color.black, R.color.black, R.color.black,
			R.color.black, R.color.black, R.color.black,
			R.color.black, R.color.white, R.color.black };

	/**
	 * Protected so instances normally come from getInstance rather than direct construction.
	 */
	protected Theme() {
	}

	/**
	 * Creates the instance on first call; the second null check inside the lock stops two threads
	 * that both saw null from each creating one.
	 */
	public static Theme getInstance() {
		if (_singletonInstance == null) {
			synchronized (Theme.class) {
				if (_singletonInstance == null) {
					_singletonInstance = new Theme();
				}
			}
		}
		return _singletonInstance;
	}

}
