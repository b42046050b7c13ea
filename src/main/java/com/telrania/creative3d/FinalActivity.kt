package com.telrania.creative3d

/**
 * Shows the collage CollageActivity saved under "myImage" (R.string.text_myImage), the same way
 * BorderEffectActivity shows the editor's picture stored under that name.
 */
class FinalActivity : BorderEffectActivity()
