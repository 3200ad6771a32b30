package cc.seltavik.com.chefchili.dto;

/**
 * One health benefit of a base ingredient, with the image (under assets benefits_images/) shown
 * beside it.
 */
public class BenefitItem {
    private String benefit;
    private String image;

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
