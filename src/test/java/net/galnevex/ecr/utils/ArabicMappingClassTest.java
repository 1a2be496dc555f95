package net.galnevex.ecr.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ArabicMappingClassTest {

    @Test
    void tehAndThehKeepTheirOwnGlyphs() {
        // 8F/C7 teh, 90/C8 theh; the bytes come in visual order and leave in reading order
        assertEquals("ﺙﺙﺕﺗ", new ArabicMappingClass().hexToArabic("8F C7 C8 90").replace("\u200F", ""));
    }
}
