package gov.norraren.models;

@SuppressWarnings({"unused", "SpellCheckingInspection"})
public class TitleDesc {
    public int title;
    public int desc;

    public TitleDesc(int title, int desc) {
        this.title = title;
        this.desc = desc;
    }
}
