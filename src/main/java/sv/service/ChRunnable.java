package sv.service;

/**
 * ChRunnable
 * used solely in changelogWindow
 * 
 */


class ChRunnable implements Runnable {

	 ChangelogWindow chWindow;
	
    public void run() {
         chWindow = new ChangelogWindow();
         chWindow.setVisible(true);
    }
    
    /**
     * Returns -1 until the window exists and a button has set a result.
     */
    public int getRet() { 
    	if ( chWindow != null && 
    		 chWindow.ret != -1   ) {
    		return chWindow.ret;
    	}
    	return -1;
   }
    
    public void destroy() {
    	chWindow.setVisible(false); //you can't see me!
    	chWindow.dispose(); //Destroy the JFrame object
    }
    
}
