/*
 * A LinearLayout that keeps an aspect value given at construction and returns it from getAspect;
 * nothing in this class uses it for measuring.
 */
package se.ixdazo.sportbladet.fotboll.footballfield;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.LinearLayout;

@SuppressLint("ViewConstructor")
public class FootballFieldLayout extends LinearLayout {

	private float aspect;
		
	public FootballFieldLayout(Context context, float aspect) {
		super(context);
		this.aspect = aspect;
	}

	public float getAspect() {
		return aspect;
	}
}
