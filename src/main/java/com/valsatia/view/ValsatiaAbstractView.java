/*
 * Base for screen parts that build their own ViewGroup once and later attach it to, or detach it
 * from, the parent given at construction.
 */
package com.valsatia.view;

import android.content.Context;
import android.view.ViewGroup;

//父类View，抽象类
public abstract class ValsatiaAbstractView {

	private final ViewGroup thisView;
	private final ViewGroup parentView;
	private final Context context;

	public ValsatiaAbstractView(Context c, ViewGroup _parentView) {
		this.context = c;
		this.parentView = _parentView;
		// Runs during the base constructor, so any field a subclass sets in its own constructor is
		// still unset while initView runs.
		this.thisView = initView();
	}
	
	protected abstract ViewGroup initView();
	
	public void addToSuperView() {
		if (this.thisView != null && this.parentView != null){
			this.parentView.addView(this.thisView);
		}
	}
	
	public void removeFromSuperView() {
		if (this.thisView != null){
			this.parentView.removeView(this.thisView);
		}
	}
	
	public ViewGroup getParentView() {
		return parentView;
	}

	public ViewGroup getThisView() {
		return thisView;
	}

	public Context getContext() {
		return context;
	}

}
