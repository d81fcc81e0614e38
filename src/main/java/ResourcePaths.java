/**
 * ResourcePaths.java
 * Locates the localized text resource files used by the game
 * Centralizes localized text file paths
 */
public interface ResourcePaths {
    /** RUTA DE LOS ARCHIVOS DE IDIOMAS */
    public static final String [] paths = {
        "/text/gtbEN" + ".b",
        "/text/gtbRU" + ".b"
    };
}
