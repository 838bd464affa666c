    /**
     * Starts an external program by command name and prints its process handle, or the failure's
     * stack trace.
     */
    public class ST {

        public static void main(String arg[]) {
            Process process;
            Runtime runtime = Runtime.getRuntime();

            try {
                // exec returns as soon as the program starts, without waiting for it to exit.
                process = runtime.exec("netscape");
                System.out.println("Process " + process);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
