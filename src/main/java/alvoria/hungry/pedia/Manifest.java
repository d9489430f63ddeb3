package alvoria.hungry.pedia;

public final class Manifest {
  public static final class permission {
    /**
     * Permission used to grant access to Google cloud messaging.
     */
    public static final String C2D_MESSAGE = "alvoria.hungry.pedia.permission.C2D_MESSAGE";
  }
}
