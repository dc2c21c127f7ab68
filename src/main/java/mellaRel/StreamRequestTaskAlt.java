package mellaRel;

/**
 * @see mellaRel#audioList
 *
 */
final class StreamRequestTaskAlt implements Runnable {

    /**
     * Первая часть имени файла.
     */
    private final String section;

    /**
     * Вторая часть имени файла.
     */
    private final String track;

    /**
     * Сохраняем выбранные значения
     *
     * @param section
     *            Первая часть имени файла.
     * @param track
     *            Вторая часть имени файла.
     */
    StreamRequestTaskAlt(final String section, final String track) {
        this.section = section;
        this.track = track;
    }

    /**
     * Создаём проигрыватель для выбранной записи
     */
    public final void run() {
        // Builds the same URL as StreamRequestTask: section "a" and track "b" give .../a_b.mp3.
        // The audioList selection is read at run time.
        new AudioPlayer("http://media.example:80/" + this.section + "_" + this.track + ".mp3", this.section, this.track,
                mellaRel.audioList.getSelectedIndex());
    }

}
