/*
 * Dialog click listener that keeps a Magnifier reference and does nothing when any dialog button
 * is pressed.
 */
package com.ixbevia.magnifying.glass;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {
			final Magnifier magnifier;

			EmptyClickListener(Magnifier magnifier) { this.magnifier = magnifier; }

			@Override
		    public void onClick(DialogInterface dialog, int id) {
        	 	
            }
		}
