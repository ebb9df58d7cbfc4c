package gateway;

/**
 * Analysis formats; toString gives the X-11Paths-Analyzeformat header value.
 */
public enum AnalyzeFormat {
    FileNameSimplify
}
