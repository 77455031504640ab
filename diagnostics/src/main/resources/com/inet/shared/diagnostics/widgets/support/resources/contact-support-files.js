/* Contact support: files the user attaches to the support e-mail, sent as data URLs with their names. */
export function createFiles(el, config, Diag) {
  const list = [];
  const input = Diag.el('input', { type: 'file', multiple: 'multiple' });
  const table = Diag.el('div');
  const note = Diag.el('div', { 'class': 'diag-muted' }, Diag.msg('support.files.limit', Diag.fmt.bytes(config.maxFileUploadSize), Diag.fmt.bytes(config.maxTotalUploadSize)));
  const error = Diag.el('div', { 'class': 'diag-err' });
  const show = () => {
    table.innerHTML = '';
    list.forEach((f, i) => table.appendChild(Diag.el('div', { 'class': 'diag-file' }, f.name + ' (' + Diag.fmt.bytes(f.size) + ') ',
      Diag.el('button', { type: 'button', 'class': 'diag-btn', on: { click: () => { list.splice(i, 1); show(); } } }, Diag.msg('support.files.remove')))));
  };
  input.onchange = () => {
    error.textContent = '';
    [...input.files].forEach((f) => {
      const total = list.reduce((s, x) => s + x.size, 0) + f.size;
      if (f.size > config.maxFileUploadSize || total > config.maxTotalUploadSize) error.textContent = Diag.msg('support.files.tooLarge', f.name);
      else list.push(f);
    });
    input.value = '';
    show();
  };
  el.append(input, note, error, table);
  return {
    count: () => list.length,
    ids: () => Promise.all(list.map((f) => new Promise((resolve, reject) => {
      const reader = new FileReader();
      reader.onload = () => resolve(String(reader.result).replace(/^data:([^;,]*)/, (m, type) => 'data:' + (type || 'application/octet-stream') + ';filename=' + encodeURIComponent(f.name)));
      reader.onerror = () => reject(reader.error);
      reader.readAsDataURL(f);
    })))
  };
}
