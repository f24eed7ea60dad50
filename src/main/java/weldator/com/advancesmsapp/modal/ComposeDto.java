package weldator.com.advancesmsapp.modal;

/**
 * One row of the compose list: a header row (view type 0) or a contact row (view type 1).
 */
public class ComposeDto {
    private String name, number, header;
    private int color, viewType;

    public ComposeDto(String name, String number, String header, int color, int viewType) {
        this.name = name;
        this.number = number;
        this.header = header;
        this.color = color;
        this.viewType = viewType;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public String getHeader() {
        return header;
    }

    public int getColor() {
        return color;
    }

    public int getViewType() {
        return viewType;
    }
}
